/*
 * Turns a flat task list into expandable parents, each with one detail child.
 */
@file:JvmName("IntegralMakeBeanKt")

package com.rensatro.androidteacherside.model

import java.util.ArrayList

import kotlin.collections.listOf

fun List<IntegralMakeBean.Item>.generateData(): ArrayList<IntegralMakeBean.Item> {
    val res = arrayListOf<IntegralMakeBean.Item>()
    for (i in this){
        // This overwrites any earlier subItems and changes the caller's items in place, so res
        // holds those same objects.
        i.subItems = listOf(IntegralMakeBean.Item.getInstance(i))
        res.add(i)
    }
    return res
}
