/*
 * Passes editing callbacks through a shared 500 millisecond throttle: each public trigger calls
 * check first, and only when it passes does it forward to the matching abstract handler that
 * subclasses implement.
 */
package com.valnero.animation.widget.handdraw;

/**
 * 手绘对象编辑监听器
 */
public abstract class IHandDrawEditListener {

    /**
     * Time of the last accepted operation, shared by all four triggers, so a delete within 500 ms
     * of a select is dropped as well; rejected calls leave it unchanged.
     */
    public long operateTime;

    /**
     * 距上次操作不足500毫秒时忽略本次操作
     */
    private boolean check() {
        if (System.currentTimeMillis() < operateTime + 500)
            return false;
        operateTime = System.currentTimeMillis();
        return true;
    }

    public void selectItem() {
        if (check())
            onItemSelectChange();
    }

    public void edit(TextHandDrawObject object) {
        if (check())
            onEdit(object);
    }

    public void delete(HandDrawObject object) {
        if (check())
            onDelete(object);
    }

    public void setGesture(HandDrawObject object) {
        if (check())
            onSetGesture(object);
    }

    public abstract void onSetGesture(HandDrawObject object);

    public abstract void onEdit(TextHandDrawObject object);

    public abstract void onDelete(HandDrawObject object);

    public abstract void onItemSelectChange();

    public abstract void onAreaChange(HandDrawObject obj);
}
