/*
 * Orders PowerModel items by beginTime with compareValues; both arguments are cast, so null or
 * non-PowerModel arguments fail the cast.
 */
package com.obreria.h5player.routine.task.impl

import com.obreria.h5player.models.PowerModel

import java.util.Comparator

internal class PolicyComparator<T> : Comparator<Any?> {
    override fun compare(p1: Any?, p2: Any?): Int {
        return compareValues((p1 as PowerModel).beginTime, (p2 as PowerModel).beginTime)
    }
}
