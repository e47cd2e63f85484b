package com.ralvodor.module.habit.view;

/**
 * Marks the views of a habit detail page that show its progress (the daily steps, the row of
 * avatars of those who joined), so a presenter can take them as one list.
 */
public interface ProgressStepView {
}
