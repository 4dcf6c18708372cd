package com.rensatro.wd.library.tim

/**
 * The JSON body of a custom IM message: a command title and its content.
 */
class MyCustomEle(var title: String = "", var content: String = "")

/**
 * A chat-room line of the live class: the text and who sent it.
 */
class ImMsgWraper(val msg: String, val sender: String)
