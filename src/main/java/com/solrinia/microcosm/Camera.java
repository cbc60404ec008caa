/*
 * Moves the camera along a closed loop driven by elapsed time. Each frame updateVectors reduces
 * time to a phase ft, derives the position (y, z) and its rate of change, and pitches the camera
 * along that direction of travel through xang. The homescreen x offset pans the camera sideways.
 * With rocking enabled, the pan follows a rolled right vector and yang/zang carry the roll;
 * otherwise both are zeroed.
 */
package com.solrinia.microcosm;

import com.badlogic.gdx.math.MathUtils;
import com.solrinia.graphics.CameraBase;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;

public final class Camera extends CameraBase {
    private static final float AY = 25f;
    private static final float AZ = 1.5f*AY; //note that AZ is not AMPLITUDE z; rather, it has direction
    private static final float ROLL_ANGLE_MAX = 50f;
    private static final float PAN_AMOUNT = 12;
    private static final float OFFSET_MAX_VEL = 1.5f;
    private static final float OFFSET_MIN_VEL = 0.4f;

    float ft;
    float y, z, shift, dydt, dzdt;

    float rollAngle;
    Vector3 roll = new Vector3(), right = new Vector3();

    public Camera() {
        super(true, false);

        setHomescreenLoopableXOffsetParams(OFFSET_MAX_VEL, OFFSET_MIN_VEL);

        xang = 0;
        yang = 0;
        zang = 0;
    }

    @Override
    protected void updateVectors(Timer timer, float xOffset, float yOffset) {
        xOffset = getHomescreenLoopableXOffset(timer.elapsedModified, xOffset);

        // Reduced to one period in double: the path repeats every 2π, and a float phase would
        // lose the frame steps after days of running.
        ft = (float) (Settings.mCamSpeed*(double) timer.elapsedTimeMillis % (2*Math.PI));
        // dydt and dzdt are the exact derivatives of y and z below with respect to ft (cos·sin2 +
        // 2sin·cos2 simplifies to 1.5sin3 - 0.5sin), so together they give the heading.
        dydt = AY * ((-3f)/4f*MathUtils.sin(  ft ) + 1.5f*MathUtils.sin(3f*ft));
        dzdt = AZ * -MathUtils.cos(ft);

        // Pitch from the velocity direction; at ft=0, dydt=0 and dzdt=-37.5, atan2 gives 180
        // degrees and xang becomes 0.
        xang = 180f - (float) Math.toDegrees(Math.atan2(dydt, dzdt));

        // An xOffset of 0.5 gives no shift, while 0 and 1 give -6 and +6 units.
        shift = (xOffset-.5f)*PAN_AMOUNT;
        y = AY * ((.25f)*MathUtils.cos(ft) + MathUtils.sin(ft)*MathUtils.sin(2f*ft));
        z = AZ * -MathUtils.sin(ft);

        //X-AXIS TILTING
        if (Settings.mCamRock) {
            rollAngle = ROLL_ANGLE_MAX*MathUtils.sin(ft);
            // roll is the forward axis (-Z) pitched by xang, and its Y and Z parts split rollAngle
            // between yang and zang.
            roll.set(0,0,-1).rotateX(xang * MathUtils.degreesToRadians);
            yang = Vector3.vPool.set(Vector3.Y).dot(roll) * rollAngle;
            zang = Vector3.vPool.set(Vector3.Z).dot(roll) * rollAngle;
            // right is the sideways axis after that roll, so the pan moves along the rolled view
            // rather than plain world X.
            right.set(1,0,0).rotateY(yang * MathUtils.degreesToRadians).rotateZ(zang * MathUtils.degreesToRadians).normalize();
            pos.set(shift *right.x, y+ shift *right.y, z+ shift *right.z);
        }
        else {
            yang = 0;
            zang = 0;
            pos.set(shift, y, z);
        }
    }
}
