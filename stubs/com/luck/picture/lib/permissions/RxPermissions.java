// Stand-in for the photo picker library's RxPermissions: emits whether permissions are granted, asking the system when not.
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks as soon as it is called, while the library asks only when the result is subscribed to.
     * The answer goes through a PublishSubject, so a subscriber added after the answer arrives
     * gets nothing.
     */
    public Observable<Boolean> request(String... permissions) {
        if (granted(activity, permissions)) return Observable.just(true);
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        activity.getFragmentManager().beginTransaction().add(fragment, "rx_permissions").commitAllowingStateLoss();
        return fragment.result;
    }

    static boolean granted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Headless fragment that asks the system and emits the answer once. */
    public static class PermissionFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 42);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            boolean ok = grantResults.length > 0;
            for (int g : grantResults) ok &= g == PackageManager.PERMISSION_GRANTED;
            result.onNext(ok);
            result.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
