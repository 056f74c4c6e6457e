/*
 * Marker interface with no methods; TimerTaskRoutine implements it for logging.
 */
package com.obreria.h5player.routine.task;

interface TaskOutput {
}
