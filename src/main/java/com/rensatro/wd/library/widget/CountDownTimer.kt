package com.rensatro.wd.library.widget

/**
 * The platform count-down timer: onTick every countDownInterval ms, onFinish after millisInFuture.
 */
abstract class CountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        android.os.CountDownTimer(millisInFuture, countDownInterval)
