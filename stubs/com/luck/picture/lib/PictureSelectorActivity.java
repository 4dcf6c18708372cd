// Stand-in for the photo picker library's picker screen: picks MediaStore pictures/videos or a camera shot, or previews media.
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import android.support.v4.content.ContextCompat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final ArrayList<LocalMedia> items = new ArrayList<>();
    private ArrayList<LocalMedia> chosen = new ArrayList<>();
    private boolean video;
    private boolean camera;
    private Uri captureUri;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        if (in.getIntExtra("theme", 0) != 0) setTheme(in.getIntExtra("theme", 0));
        super.onCreate(savedInstanceState);
        // Any mimeType other than video lists pictures only, so the library's mixed
        // picture-and-video mode has no counterpart here.
        video = in.getIntExtra("mimeType", 1) == PictureMimeType.ofVideo();
        camera = in.getBooleanExtra("camera", false);
        if (in.hasExtra("preview")) {
            show((List<LocalMedia>) in.getSerializableExtra("preview"), true);
            return;
        }
        if (in.hasExtra("selected")) chosen = (ArrayList<LocalMedia>) in.getSerializableExtra("selected");
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("captureUri");
            if (camera) return; // the camera is already open
        }
        String[] permissions = camera ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = true;
        for (String p : permissions) granted &= ContextCompat.checkSelfPermission(this, p) == 0;
        if (granted) start();
        else ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captureUri", captureUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean ok = grantResults.length > 0;
        for (int g : grantResults) ok &= g == 0;
        if (ok) {
            start();
        } else {
            Toast.makeText(this, R.string.picture_jurisdiction, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void start() {
        if (!camera) {
            Intent in = getIntent();
            String selection = null;
            String[] args = null;
            if (video && (in.hasExtra("videoMin") || in.hasExtra("videoMax"))) {
                selection = MediaStore.Video.Media.DURATION + ">=? AND " + MediaStore.Video.Media.DURATION + "<=?";
                args = new String[]{String.valueOf(in.getIntExtra("videoMin", 0) * 1000L),
                        String.valueOf(in.getIntExtra("videoMax", Integer.MAX_VALUE / 1000) * 1000L)};
            }
            // All matching media go into one grid, without the library's album switcher or leading
            // camera tile.
            show(query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection, args), false);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        captureUri = getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        startActivityForResult(new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("record", 60))
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getIntent().getIntExtra("videoQuality", 1)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Some camera apps ignore EXTRA_OUTPUT and answer with their own entry.
            Uri uri = data != null && data.getData() != null ? data.getData() : captureUri;
            finishWith(query(uri, null, null));
        } else {
            if (captureUri != null) getContentResolver().delete(captureUri, null, null);
            finish();
        }
    }

    /** Media rows of uri, newest first. */
    private ArrayList<LocalMedia> query(Uri uri, String selection, String[] args) {
        ArrayList<LocalMedia> list = new ArrayList<>();
        String[] columns = video ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        Cursor cursor = getContentResolver().query(uri, columns, selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            LocalMedia media = new LocalMedia();
            media.setPath(cursor.getString(0));
            media.setPictureType(cursor.getString(1));
            media.setMimeType(PictureMimeType.pictureToVideo(media.getPictureType()));
            if (video) media.setDuration(cursor.getLong(2));
            if (media.getPath() != null) list.add(media);
        }
        cursor.close();
        return list;
    }

    private void show(List<LocalMedia> media, final boolean preview) {
        items.addAll(media);
        setContentView(R.layout.picture_selector);
        GridView grid = findViewById(R.id.picture_grid);
        findViewById(R.id.picture_tv_cancel).setOnClickListener(v -> finish());
        View ok = findViewById(R.id.picture_tv_ok);
        ok.setOnClickListener(v -> {
            if (!chosen.isEmpty()) finishWith(chosen);
        });
        // Preview is a one-column scrolling list of images rather than the library's swipeable
        // full-screen pager.
        if (preview) {
            ok.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.picture_title)).setText(R.string.picture_preview);
            grid.setNumColumns(1);
        }
        adapter = new BaseAdapter() {
            @Override public int getCount() { return items.size(); }
            @Override public Object getItem(int position) { return items.get(position); }
            @Override public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                LocalMedia m = items.get(position);
                if (preview) {
                    ImageView image = view != null ? (ImageView) view : new ImageView(PictureSelectorActivity.this);
                    image.setAdjustViewBounds(true);
                    image.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                    Glide.with(PictureSelectorActivity.this).load(m.getPath()).into(image);
                    return image;
                }
                if (view == null) view = getLayoutInflater().inflate(R.layout.picture_image_grid_item, parent, false);
                Glide.with(PictureSelectorActivity.this).load(m.getPath()).into((ImageView) view.findViewById(R.id.picture_iv_picture));
                ((CheckBox) view.findViewById(R.id.picture_check)).setChecked(indexOf(m.getPath()) >= 0);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setSelection(getIntent().getIntExtra("position", 0));
        if (!preview) grid.setOnItemClickListener((parent, v, position, id) -> toggle(items.get(position)));
    }

    private int indexOf(String path) {
        for (int i = 0; i < chosen.size(); i++) if (path.equals(chosen.get(i).getPath())) return i;
        return -1;
    }

    private void toggle(LocalMedia media) {
        int index = indexOf(media.getPath());
        int max = getIntent().getIntExtra("max", 9);
        if (index >= 0) {
            chosen.remove(index);
        } else if (getIntent().getIntExtra("mode", PictureConfig.MULTIPLE) == PictureConfig.SINGLE) {
            chosen.clear();
            chosen.add(media);
            finishWith(chosen);
            return;
        } else if (chosen.size() < max) {
            chosen.add(media);
        } else {
            Toast.makeText(this, getString(R.string.picture_message_max_num, max), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    private void finishWith(ArrayList<LocalMedia> list) {
        for (LocalMedia media : list) {
            if (getIntent().getBooleanExtra("crop", false) && media.getMimeType() == 1) {
                media.setCutPath(media.getPath());
                media.setCut(true);
            }
            compress(media);
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, list));
        finish();
    }

    /** compressPath is the path itself unless compression was asked for and the picture is over the size floor. */
    private void compress(LocalMedia media) {
        if (media.getCompressPath() == null) media.setCompressPath(media.getPath());
        Intent in = getIntent();
        File source = new File(media.getPath());
        if (!in.getBooleanExtra("compress", false) || media.getMimeType() != 1 || media.isCompressed()
                || source.length() <= in.getIntExtra("minKb", 100) * 1024L) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        // The sample factor is the longer side over 1920, which the decoder rounds down to a power
        // of two (a 6000-pixel side gives 3, used as 2, so 3000 pixels), and the result is written
        // as JPEG; this differs from the library's own sizing step.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1920);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) return;
        File dir = in.getStringExtra("compressDir") != null ? new File(in.getStringExtra("compressDir")) : getCacheDir();
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + "_" + source.getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra("quality", 90), out);
        } catch (IOException e) {
            return;
        }
        media.setCompressPath(target.getPath());
        media.setCompressed(true);
    }
}
