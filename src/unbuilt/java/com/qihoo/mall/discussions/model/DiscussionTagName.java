package com.qihoo.mall.discussions.model;

public final class DiscussionTagName {

    /**
     * Set only by the constructor; the class has no setter.
     */
    private final String name;


    public final String getName() {
        return name;
    }


    public DiscussionTagName(String name) {
        this.name = name;
    }
}
