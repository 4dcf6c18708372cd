/*
 * Maps robot content types to numeric codes and display titles, with lookups from either
 * direction.
 */
package com.rensatro.androidteacherside.model

enum class RobotTypeEnum(private val type: Int, val title: String) {
    CONTENT(1, "作息内容"),
    THEME(2, "学习主题"),
    IMAGE(4, "图片内容"),
    NAME(5, "素材名称");

    companion object {

        /**
         * @brief 获取标题列表
         */
        fun getTitleList(): ArrayList<String> {
            return ArrayList(RobotTypeEnum.values().map { it.title })
        }

        /**
         * 通过状态码获取式
         */
        fun setValue(type: Int): RobotTypeEnum {
            // Throws NoSuchElementException for any code not listed, such as 3.
            return RobotTypeEnum.values().first { it.getType() == type }
        }

        /**
         * @brief 通过标题获取式
         */
        fun setValue(title: String): RobotTypeEnum {
            // Matches the title exactly; an unknown title throws as well.
            return RobotTypeEnum.values().first { it.title == title}
        }
    }

    fun getType(): Int {
        return this.type
    }

}
