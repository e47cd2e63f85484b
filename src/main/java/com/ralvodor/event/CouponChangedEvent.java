package com.ralvodor.event;

/**
 * Posted when the user's coupons changed (one was received), so coupon lists reload.
 */
public class CouponChangedEvent {
}
