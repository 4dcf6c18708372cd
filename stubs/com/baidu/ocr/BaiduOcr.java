// Stand-in for the OCR wrapper over Baidu's OCR service: recognises text with Debian's tesseract instead.
package com.baidu.ocr;

import android.os.Handler;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BaiduOcr {
    /** Runs `tesseract <path> stdout -l chi_sim+eng` off the main thread; its non-empty lines are the words. */
    public static void recognizeAccurateBasic(final String path, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GeneralResult result = null;
            OCRError error = null;
            try {
                ProcessBuilder builder = new ProcessBuilder("tesseract", path, "stdout", "-l", "chi_sim+eng")
                        .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
                // one thread: on a busy machine tesseract's OpenMP threads spin for tens of seconds
                builder.environment().put("OMP_THREAD_LIMIT", "1");
                Process process = builder.start();
                String out = read(process.getInputStream());
                int code = process.waitFor();
                if (code != 0) throw new OCRError(code, "tesseract exit " + code);
                List<WordSimple> words = new ArrayList<>();
                List<Map<String, String>> lines = new ArrayList<>();
                for (String line : out.split("\n")) {
                    if (line.trim().isEmpty()) continue;
                    words.add(new WordSimple(line.trim()));
                    lines.add(Collections.singletonMap("words", line.trim()));
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("words_result_num", words.size());
                json.put("words_result", lines);
                result = new GeneralResult(words, JSON.toJSONString(json));
            } catch (OCRError e) {
                error = e;
            } catch (Exception e) {
                error = new OCRError(-1, String.valueOf(e.getMessage()));
            }
            final GeneralResult r = result;
            final OCRError err = error;
            main.post(() -> callback.onResult(r, err));
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Exactly one of result and error is non-null; called on the main thread. */
    public interface Callback {
        void onResult(GeneralResult result, OCRError error);
    }
}
