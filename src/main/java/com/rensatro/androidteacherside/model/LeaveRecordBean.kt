/*
 * Holds a list of leave records parsed from JSON, and each Item field is bound by fastjson to the
 * JSON key of the same name.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

data class LeaveRecordBean (var list: List<Item> = emptyList()){
    /**
     * Every parameter has a default, so Kotlin also emits a no-argument constructor;
     * leaveStateCode alone may be null and starts as "2".
     */
    data class Item(@JSONField(name = "beginDate") var beginDate: String = "",
                    @JSONField(name = "endDate") var endDate: String = "",
                    @JSONField(name = "id") var id: Int = 0,
                    @JSONField(name = "leaveCause") var leaveCause: String = "",
                    @JSONField(name = "leaveDay") var leaveDay: String = "",
                    @JSONField(name = "leaveState") var leaveState: String = "",
                    @JSONField(name = "leaveStateCode") var leaveStateCode: String? = "2",
                    @JSONField(name = "leaveType") var leaveType: String = "",
                    @JSONField(name = "userName") var userName: String = "")

}
