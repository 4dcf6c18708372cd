/*
 * Nested holders for students, each with a name and a list of serializable id/name items.
 */
package com.rensatro.androidteacherside.model

import java.io.Serializable

data class CircleFilterBean(var studentList:List<Student> = listOf()) {

    data class Student(var dtoList:List<Item> = listOf(),
                       var name:String = ""){

        data class Item(
            var id:Int =0,
            var name:String = ""
        ) : Serializable
        {
            // Declared in the body, so equals, hashCode and copy ignore it.
            var letters :String = "全"
        }

    }

}
