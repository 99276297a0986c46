/* Stand-in for PictureSelector 2.x's EventEntity: the event RxBus carries, told apart by "what". */
package com.luck.picture.lib.entity;

public class EventEntity {
    public int what;

    public EventEntity(int what) {
        this.what = what;
    }
}
