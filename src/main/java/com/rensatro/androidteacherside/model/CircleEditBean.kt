/*
 * Pairs an article id with its circle posts and delete reasons.
 */
package com.rensatro.androidteacherside.model

data class CircleEditBean(var articleId: Int,
                          var list: List<CircleBean.Item> = emptyList(),
                          var reasonList: List<DeleteReason> = emptyList())
