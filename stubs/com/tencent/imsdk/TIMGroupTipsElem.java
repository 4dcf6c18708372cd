// Stand-in for Tencent IM's TIMGroupTipsElem (legacy API): a group event; none is raised here.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private int tipsType;

    public TIMGroupTipsElem() {
        type = TIMElemType.GroupTips;
    }

    public int getTipsType() {
        return tipsType;
    }
}
