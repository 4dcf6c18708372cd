/*
 * Carries the id of a deleted circle item to event subscribers.
 */
package com.rensatro.androidteacherside.event

data class CircleDeleteEvent(val id: Int)
