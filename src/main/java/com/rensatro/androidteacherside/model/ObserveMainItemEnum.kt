/*
 * Defines the five top-level observation categories, each with a numeric type, a display title and
 * a list of child titles taken from its own child enum. The companion lists the titles in
 * declaration order and finds an entry by type or by title.
 */
package com.rensatro.androidteacherside.model

enum class ObserveMainItemEnum(val type: Int, val title: String, val child:ArrayList<String>) {
    Health(1, "健康", ObserveChildHealthItemEnum.getTitleList()),
    LANGUAGE(2, "语言", ObserveChildLanguageItemEnum.getTitleList()),
    SOCIETY(3, "社会", ObserveChildSocietyItemEnum.getTitleList()),
    SCIENCE(4, "科学", ObserveChildScienceItemEnum.getTitleList()),
    ART(5, "艺术", ObserveChildArtItemEnum.getTitleList());
    companion object {
        fun getTitleList():java.util.ArrayList<String>{
            var titleList = java.util.ArrayList<String>();
            for (item in  ObserveMainItemEnum.values()){
                titleList.add(item.title);
            }
            return titleList;
        }

        /**
         * first throws NoSuchElementException when no entry has the given type, so setValue(6)
         * fails rather than returning null.
         */
        fun setValue(type: Int): ObserveMainItemEnum =
                ObserveMainItemEnum.values().first { it.type == type }

        /**
         * The title must match exactly, and an unknown title throws in the same way.
         */
        fun setValue(title: String): ObserveMainItemEnum =
                ObserveMainItemEnum.values().first { it.title == title }

    }

}
