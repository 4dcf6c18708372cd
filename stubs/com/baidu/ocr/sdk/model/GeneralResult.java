// Stand-in for the OCR SDK's GeneralResult: the recognised lines and the raw JSON answer.
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList;
    private final String jsonRes;

    public GeneralResult(List<WordSimple> wordList, String jsonRes) {
        this.wordList = wordList;
        this.jsonRes = jsonRes;
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }

    /** {"words_result_num":n,"words_result":[{"words":"..."}]} */
    public String getJsonRes() {
        return jsonRes;
    }
}
