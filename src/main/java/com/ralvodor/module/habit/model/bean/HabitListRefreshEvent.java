package com.ralvodor.module.habit.model.bean;

/**
 * Posted when the user's habits changed (joined one, checked a day off).
 */
public class HabitListRefreshEvent {
}
