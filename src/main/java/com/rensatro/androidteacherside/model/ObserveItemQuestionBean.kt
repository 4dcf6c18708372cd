/*
 * Models one observation item as read by fastjson: the top level holds a suggestion type, two
 * photo lists and a teacher suggestion, and nests targets, each holding its own questions. Each
 * @JSONField name fixes the JSON key, so a property can be renamed without changing the mapping.
 * Every property has a default value, which gives each class a no-argument constructor.
 */
package com.rensatro.androidteacherside.model

import android.text.TextUtils
import com.alibaba.fastjson.annotation.JSONField

data class ObserveItemQuestionBean(
    @JSONField(name = "suggestionType")
    var suggestionType:Int = 0,
    @JSONField(name = "targetList")
    var targetList:List<Target> = listOf(),
    @JSONField(name = "teacherPhoto")
    var teacherPhoto:List<String> = listOf(),
    @JSONField(name = "teacherSuggestion")
    var teacherSuggestion:String = "",
    @JSONField(name = "weidouPhoto")
    var weidouPhoto:List<String> = listOf(),
) {
    /**
     * Groups questions under one targetId; targetSuggestion appears both here and on Question,
     * bound to the same key at two levels.
     */
    data class Target(
        @JSONField(name = "questionList")
        var questionList: List<Question> = listOf(),
        @JSONField(name = "targetId")
        var targetId: Int = 0,
        @JSONField(name = "targetName")
        var targetName: String = "",
        @JSONField(name = "targetSuggestion")
        var targetSuggestion:String = ""
    ){
        data class Question(
            @JSONField(name = "answer")
            var answer: String = "",
            @JSONField(name = "basicTargetId")
            var basicTargetId: Int = 0,
            @JSONField(name = "basicTargetName")
            var basicTargetName: String = "",
            @JSONField(name = "childItemId")
            var childItemId: Int = 0,
            @JSONField(name = "mainItemId")
            var mainItemId: Int = 0,
            @JSONField(name = "questionDescription")
            var questionDescription: String = "",
            @JSONField(name = "questionId")
            var questionId: Int = 0,
            @JSONField(name = "questionType")
            var questionType: Int = 0,
            @JSONField(name = "targetSuggestion")
            var targetSuggestion: String = "",
            @JSONField(name = "feedbackType")
            var feedbackType: Int = 0
        ){
            /**
             * True only when answer exactly equals the literal 是; surrounding whitespace or any
             * other spelling gives false.
             */
            fun answerYes():Boolean{
                return TextUtils.equals(answer,"是")
            }
            /**
             * Same exact match against 否, so an empty or unrecognised answer makes both this and
             * answerYes false.
             */
            fun answerNo():Boolean{
                return TextUtils.equals(answer,"否")
            }

        }
    }


}
