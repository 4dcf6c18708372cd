/*
 * Maps each of three numeric course-type codes to a display title; the companion builds the title
 * list and looks up entries by code or title, scanning in declaration order.
 */
package com.rensatro.androidteacherside.model

/**
 * @Description: 班级列表 - 作息表功能，课程类型
 */
enum class CourseTypeEnum(val type: Int,val title: String){
    NAME(1, "作息内容"),
    THEME(2, "学习主题"),
    AUTH(3, "发布者");

    companion object{

        /**
         * 获取标题列表
         */
        fun getTitleList(): ArrayList<String>{
            // Titles keep declaration order, so index 0 is NAME's title.
            var tList = arrayListOf<String>()
            values().forEach {
                tList.add(it.title)
            }
            return tList
        }

        /**
         * 根据类型值获取对应类型
         */
        fun setValue(type: Int): CourseTypeEnum{
            // first throws NoSuchElementException when no entry matches, for example setValue(4).
            return CourseTypeEnum.values().first { it.type == type }
        }

        /**
         * 根据标题获取对应类型
         */
        fun setValue(title: String): CourseTypeEnum{
            return CourseTypeEnum.values().first { it.title == title }
        }
    }

}
