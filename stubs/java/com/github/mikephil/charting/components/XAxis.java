// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), which no registry serves: the
// members ChartsActivity calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Rotation of the labels in degrees, clockwise. */
    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }
}
