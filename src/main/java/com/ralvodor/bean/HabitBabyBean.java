package com.ralvodor.bean;

import java.io.Serializable;

/**
 * A baby whose habits the user follows, handed to UserHomeCard.UserHomeCallback.onBabyChanged.
 * No caller reads its fields yet.
 */
public class HabitBabyBean implements Serializable {
}
