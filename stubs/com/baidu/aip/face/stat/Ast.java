// Stand-in for the Baidu face SDK's usage statistics (Ast): nothing is counted or uploaded.
package com.baidu.aip.face.stat;

public class Ast {
    private static final Ast INSTANCE = new Ast();

    public static Ast getInstance() {
        return INSTANCE;
    }

    public void immediatelyUpload() {
    }

    public void faceHit(String type) {
    }
}
