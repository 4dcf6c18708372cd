/*
 * Carries an utterance id to subscribers of class-schedule OCR events.
 */
package com.rensatro.androidteacherside.event

class ClassScheduleOcrEvent(val utteranceId: String)
