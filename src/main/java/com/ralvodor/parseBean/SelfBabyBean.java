/*
 * Serializable record of one baby in the user's profile: id, name, picture, birth.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

/**
 * 个人信息中的一个宝宝。
 */
public class SelfBabyBean implements Serializable {
    public String babyId;
    public String name;
    public String photo;
    public String birth;
}
