package com.solnevia.android.live.domain.model;

/**
 * A song of a digital album: signature is its title, nickname its mp3 URL, age its duration,
 * birthday the singer and hometown the lyric.
 */
public class ProfileCard {
    private String signature;
    private String nickname;
    private int age;
    private String birthday;
    private String hometown;

    public ProfileCard(String signature, String nickname, int age, String birthday, String hometown) {
        this.signature = signature;
        this.nickname = nickname;
        this.age = age;
        this.birthday = birthday;
        this.hometown = hometown;
    }

    public String getSignature() {
        return signature;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHometown() {
        return hometown;
    }
}
