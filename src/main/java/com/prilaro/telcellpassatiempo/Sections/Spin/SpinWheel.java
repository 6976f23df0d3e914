/*
 * Shows a wheel image that the user can drag and fling. A fling spins the wheel at a fixed step
 * until the server picks a prize, then slows it so it stops near one of that prize's angles.
 * Touches go through OnTouchHandler, which turns the wheel with the finger and feeds the
 * GestureDetector; a fling posts a FlingRunnable that reposts itself on the view's queue. Two
 * seconds after release, if a fling began, getPrizeFromServer sets targetAngle and prizeReady,
 * which FlingRunnable polls on each step. The flags spinPermission, readyToSpin, prizeReady and
 * flinging are shared by these paths, and listeners hear of release, finish, image loading and
 * errors.
 */
package com.prilaro.telcellpassatiempo.Sections.Spin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prilaro.telcellpassatiempo.Models.Prize;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesResponse;
import com.prilaro.telcellpassatiempo.Models.Response.SpinPrizeResponse;
import com.prilaro.telcellpassatiempo.Models.SpinPrizeInformation;
import com.prilaro.telcellpassatiempo.NetworkRequests.UserBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Constants;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.util.Calendar;
import java.util.Random;

@SuppressLint("AppCompatCustomView")
public class SpinWheel extends ImageView {

    /**
     * Rotation, as read by FlingRunnable.currentAngle, around which slowing down begins; set from
     * a random entry of the won prize's angles.
     */
    private int targetAngle;
    Bitmap originalBitmap;
    Bitmap scaledBitmap;
    Matrix matrix;
    int width;
    int height;
    private GestureDetector gestureDetector;
    /**
     * Indexed by quadrantOf's results 1 to 4, so slot 0 is never set; cleared on each press and
     * marked for every quadrant the finger passes, then read by onFling.
     */
    private boolean[] sectorTouched;
    /**
     * False from finger release until the spin ends; while false, every touch inside the wheel is
     * rejected with onNoSpin.
     */
    private boolean spinPermission;
    private boolean prizeReady;
    /**
     * FlingRunnable keeps turning only while this is true; it is set on release and cleared when
     * the prize can't be used, which stops the wheel at the next step.
     */
    private boolean readyToSpin;
    /**
     * Set by the FlingRunnable constructor and cleared on each accepted touch; the delayed check
     * after release uses it to tell a fling from a plain drag.
     */
    private boolean flinging;
    OnLoadingWheel loadingListener;
    private SpinPrizeInformation prizeInfo;
    private OnSpinFinishListener spinFinishListener;
    private OnSpinError spinErrorListener;
    private boolean prizeError;

    /**
     * Width in degrees of the zone around targetAngle that starts the slowdown.
     */
    private int sliceWidth = 30;


    public interface OnSpinError {
        void onNoSpin();

        void onPrizeError(VolleyError error);
    }

    public interface OnSpinFinishListener {
        void onSpinReleased();

        void onSpinFinished(SpinPrizeInformation prizeInfo, boolean error);

    }

    public interface OnLoadingWheel {
        void onLoadingStarted();

        void onImageLoaded(boolean success, Exception e, View.OnClickListener reintentar);
    }

    public SpinWheel(Context context) {
        super(context);
        setup();
    }

    public SpinWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SpinWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Quadrants assume y points up: 1 upper right, 2 upper left, 3 lower left, 4 lower right. A
     * point on an axis counts as the positive side, so (0, -5) is quadrant 4.
     */
    private int quadrantOf(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        }
        return y >= 0 ? 2 : 3;
    }

    /**
     * Moves the origin to the view center with y pointing up and returns the counterclockwise
     * angle from the right, 0 to 360. A touch straight above the center gives asin(1) = 90, one to
     * the left gives 180 - 0 = 180, and one below gives 360 - 90 = 270.
     */
    private double angleOf(double x, double y) {
        x = x - ((double) width / 2);
        y = height - y - ((double) height / 2);
        switch (quadrantOf(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            case 2:
                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            case 3:
                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            default:
                return 0;
        }
    }

    private void setup() {
        spinPermission = true;
        prizeReady = false;
        readyToSpin = true;
        flinging = false;
        originalBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/wheel_new.png");

        if (originalBitmap == null)
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_v2);

        matrix = new Matrix();
        gestureDetector = new GestureDetector(getContext(), new OnGestureDetector());

        sectorTouched = new boolean[]{
                false, false, false, false, false
        };

        setOnTouchListener(new OnTouchHandler());

        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered, so this guard makes the sizing run once;
                        // later instances take the size from the static Constants cache, where -1
                        // means not yet measured.
                        if (height == 0 || width == 0) {
                            height = Constants.WHEEL_HEIGHT != -1 ? Constants.WHEEL_HEIGHT : getHeight();
                            Constants.WHEEL_HEIGHT = height;
                            width = Constants.WHEEL_WIDTH != -1 ? Constants.WHEEL_WIDTH : getWidth();
                            Constants.WHEEL_WIDTH = width;
                            Matrix scaleMatrix = new Matrix();
                            // Both axes are scaled by the shorter view side over the bitmap's own
                            // side, giving a square. A 1080 by 900 view and a 600 by 600 bitmap
                            // give scale 1.5 and a 900 by 900 wheel.
                            scaleMatrix.postScale(Math.min(width, height) / ((float) originalBitmap.getWidth()), Math.min(width, height) / ((float) originalBitmap.getHeight()));
                            scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), scaleMatrix, false);

                            // Centers the wheel horizontally, 1080 / 2 - 900 / 2 = 90 px in the
                            // example; height then becomes the wheel's own height, so rotation
                            // pivots land on its center.
                            float rotateTranslate = width / 2 - scaledBitmap.getWidth() / 2;
                            matrix.postTranslate(rotateTranslate, 0F);
                            height = scaledBitmap.getHeight();
                            Constants.WHEEL_HEIGHT = height;
                            setImageBitmap(scaledBitmap);
                            setImageMatrix(matrix);

                            loadWheelImage(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                        }

                    }

                    // Runs only when the stored prize data carry a wheel URL. The downloaded image
                    // replaces the bundled one at the scaled size, and on failure the listener
                    // gets a click handler that retries with the same size.
                    void loadWheelImage(final int width, final int height) {
                        PrizesResponse response = PrefsAccount.getPrizes(getContext());
                        if (response.getWheelUrl() != null) {
                            if (loadingListener != null)
                                loadingListener.onLoadingStarted();
                            String url = response.getWheelUrl() + Utils.getInstance().getImageFolder(getContext()) + "/wheel.png";
                            Utils.getInstance().loadImage(getContext(), SpinWheel.this, url, width, height, new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (loadingListener != null)
                                        loadingListener.onImageLoaded(true, null, null);
                                    // Returning false lets Glide go on and put the image into the
                                    // view itself.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    if (loadingListener != null)
                                        loadingListener.onImageLoaded(false, e, new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loadWheelImage(width, height);
                                            }
                                        });
                                    return false;
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Linear scan of the stored prizes; returns the first whose id matches, or null when none
     * does.
     */
    private Prize findPrize(int prizeId) {
        Prize[] prizes = PrefsAccount.getPrizes(getContext()).getPrizes();
        Prize selectedPrize = null;
        for (int i = 0; i < prizes.length; i++)
            if (prizes[i].getPrizeId() == prizeId) {
                selectedPrize = prizes[i];
                break;
            }
        return selectedPrize;
    }

    /**
     * The pivot (width / 2, height / 2) is the scaled wheel's center, because setup moved the
     * bitmap so its middle sits at width / 2 and set height to its own height.
     */
    private void rotateWheel(float degrees) {
        // postRotate accumulates onto the current matrix, so degrees is relative to the present pose,
        // and positive values turn clockwise on screen.
        matrix.postRotate(degrees, (float) (width / 2), (float) (height / 2));
        setImageMatrix(matrix);
    }

    public void setOnLoadingWheel(OnLoadingWheel listener) {
        this.loadingListener = listener;
    }

    public void setOnSpinErrorListener(OnSpinError listener) {
        this.spinErrorListener = listener;
    }

    public void setOnSpinFinishListener(OnSpinFinishListener listener) {
        this.spinFinishListener = listener;
    }

    /**
     * Passing false makes the next touch inside the wheel call onNoSpin and do nothing else.
     */
    public void setSpinPermission(boolean spinPermission) {
        this.spinPermission = spinPermission;
    }

    /**
     * An array holding only -1 means the prize has no angle, and -1 is returned; otherwise one
     * element is picked at random. An empty array makes Random.nextInt throw
     * IllegalArgumentException.
     */
    private int pickRandomAngle(int[] angles) {
        if (angles.length == 1 && angles[0] == -1)
            return -1;
        Random rand = new Random();
        return angles[rand.nextInt(angles.length)];
    }

    private class OnTouchHandler implements OnTouchListener {
        private double lastAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float xFrom = event.getX();
            float yFrom = height - event.getY();
            float x1 = xFrom - (float) width / 2;
            float y1 = yFrom - (float) height / 2;

            double hypo = Math.sqrt(Math.pow(x1, 2) + (Math.pow(y1, 2)));
            // Touches outside the inscribed circle, whose radius is the shorter half side, are
            // consumed and ignored.
            if (hypo > Math.min((float) height / 2, (float) width / 2)) return true;

            // Blocks touches while a spin runs. Each accepted touch below re-grants permission and
            // clears readyToSpin, so readyToSpin is true only after a release.
            if (handleSpinBlocked()) return true;

            flinging = false;
            spinPermission = true;
            readyToSpin = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    for (int i = 0; i < sectorTouched.length; i++)
                        sectorTouched[i] = false;

                    lastAngle = angleOf(event.getX(), event.getY());
                    readyToSpin = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    double currentAngle = angleOf(event.getX(), event.getY());
                    // The difference is positive when the finger moves clockwise, since angleOf
                    // counts counterclockwise, and postRotate turns clockwise for positive values,
                    // so the wheel follows the finger. Crossing the 0/360 line, say from 1 to 359,
                    // gives -358, which is the same pose as +2.
                    rotateWheel((float) (lastAngle - currentAngle));
                    lastAngle = currentAngle;
                    readyToSpin = false;
                    break;

                case MotionEvent.ACTION_UP:
                    spinPermission = false;
                    readyToSpin = true;
                    if (spinFinishListener != null)
                        spinFinishListener.onSpinReleased();
                    break;
            }

            int quadrant = quadrantOf(event.getX() - width / 2, height - event.getY() - height / 2);
            // Marks every quadrant visited during the gesture; onFling checks slot 3 for swipes
            // between quadrants 2 and 4.
            sectorTouched[quadrant] = true;

            // On ACTION_UP this may call onFling synchronously, and the FlingRunnable constructor
            // sets flinging before the check below runs.
            gestureDetector.onTouchEvent(event);

            // Only ACTION_UP leaves spinPermission false here. Two seconds later, a plain drag
            // re-enables spinning and reports a finish with no prize. A fling instead asks the
            // server for the prize, unless the wheel has already stopped and restored permission.
            if (!spinPermission) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!flinging) {
                                    spinPermission = true;
                                    if (spinFinishListener != null)
                                        spinFinishListener.onSpinFinished(null, false);
                                } else {
                                    prizeReady = false;
                                    if (!spinPermission) {
                                        getPrizeFromServer();
                                    }
                                }
                            }
                        });
                    }
                }, 2000);

            }
            return true;
        }
    }

    /**
     * prizeInfo is cleared first, so a spin that ends before the reply reports no prize. A known
     * prize with a usable angle sets targetAngle and prizeReady so FlingRunnable can begin
     * slowing; an unknown id or a -1 angle clears readyToSpin, ending the spin at the next step
     * with no prize and no error.
     */
    private void getPrizeFromServer() {
        prizeInfo = null;
        UserBroker.spinPrize(getContext(), new Response.Listener<SpinPrizeResponse>() {
            @Override
            public void onResponse(SpinPrizeResponse prizeResponse) {
                Prize prize = findPrize(prizeResponse.getPrizeId());
                prizeError = false;
                if (prize == null) {
                    readyToSpin = false;
                } else {
                    targetAngle = pickRandomAngle(prize.getPrizeAngles());
                    if (targetAngle == -1) {
                        readyToSpin = false;
                    } else {
                        prizeInfo = new SpinPrizeInformation(prize, prizeResponse.getAvailableSpins(), prizeResponse.getInfoPoints());
                        prizeReady = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (spinErrorListener != null)
                    spinErrorListener.onPrizeError(error);
                // Clearing readyToSpin stops the wheel at its next step, and prizeError makes the
                // finish callback report the failure.
                readyToSpin = false;
                prizeError = true;
            }
        });
    }

    private boolean handleSpinBlocked() {
        if (!spinPermission) {
            if (spinErrorListener != null)
                spinErrorListener.onNoSpin();
            return true;
        }
        return false;
    }

    private class OnGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without both events the quadrant rules can't apply, so the summed velocity is used
            // negated.
            if (e1 == null || e2 == null) {
                post(new FlingRunnable(-1 * (velocityX + velocityY)));
            } else {

                int startQuadrant = quadrantOf(e1.getX() - width / 2, height - e1.getY() - height / 2);
                int endQuadrant = quadrantOf(e2.getX() - width / 2, height - e2.getY() - height / 2);

                // && binds tighter than ||, so the sectorTouched[3] test applies only to swipes
                // from 2 to 4 and from 4 to 2. A match flips the sign: a rightward swipe inside
                // quadrant 3 with velocityX 1000 and velocityY 200 gives -1200, direction -1, a
                // counterclockwise turn, which is how the lower part of a wheel moves.
                if (startQuadrant == 2 && endQuadrant == 2 && Math.abs(velocityX) < Math.abs(velocityY)
                        || startQuadrant == 3 && endQuadrant == 3
                        || startQuadrant == 1 && endQuadrant == 3
                        || startQuadrant == 4 && endQuadrant == 4 && Math.abs(velocityX) > Math.abs(velocityY)
                        || startQuadrant == 2 && endQuadrant == 3
                        || startQuadrant == 3 && endQuadrant == 2
                        || startQuadrant == 3 && endQuadrant == 4
                        || startQuadrant == 4 && endQuadrant == 3 || startQuadrant == 2 && endQuadrant == 4
                        && sectorTouched[3] || startQuadrant == 4 && endQuadrant == 2 && sectorTouched[3]) {
                    post(new FlingRunnable(-1 * (velocityX + velocityY)));
                } else {
                    // Other swipes use the summed velocity as it is; only its sign picks the
                    // direction.
                    post(new FlingRunnable(velocityX + velocityY));
                }
            }
            return true;
        }
    }

    private class FlingRunnable implements Runnable {

        private int totalRotation = 0;
        private int maxRotation = 3240;//9 total spins
        private int stepDegrees = 30;//step=30 degrees
        private int stepCount = -3; // run some extra steps without changing the speed
        /**
         * (3240 * 2) / 30 = 216 steps for the speed to ramp from 30 down to 0.
         */
        private int maxSteps = ((maxRotation * 2) / stepDegrees);
        private final float mMinSpeed = 2;
        /**
         * Seconds spent at full speed, counted only while waiting for the prize or for the
         * two-second minimum.
         */
        private float elapsed = 0;
        private int speed;
        private int direction;
        private boolean slowingDown = false;
        private long lastTime;

        /**
         * Only the sign of velocity matters; every fling starts at 30 degrees per run.
         */
        public FlingRunnable(float velocity) {
            direction = velocity < 0 ? -1 : 1;
            speed = stepDegrees * direction;
            lastTime = Calendar.getInstance().getTimeInMillis();
            flinging = true;
        }

        /**
         * Reads the rotation back from the matrix. After postRotate(90), MSKEW_X is -1 and
         * MSCALE_X is 0, so atan2 gives -90, normalized to 270; the value runs opposite to the
         * degrees passed to rotateWheel.
         */
        private int currentAngle() {
            float v[] = new float[9];
            matrix.getValues(v);

            int angle = (int) Math.round(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * (180 / Math.PI));
            return angle < 0 ? angle + 360 : angle;
        }

        /**
         * Before step 0 the speed stays at 30; after that it falls linearly, so step 108 gives -30
         * / 216 * 108 + 30 = 15. The int cast truncates, so at step 209 the result 0.97 becomes 0.
         */
        private int nextVelocity() {
            return stepCount < 0 ? stepDegrees : (int) ((-stepDegrees / (double) maxSteps) * stepCount + stepDegrees);
        }

        private boolean isInTargetZone(int angle) {
            // 30 / 2 = 15, so target 100 accepts angles 85 to 115: at 30 degrees a step the wheel
            // always enters the zone.
            int target1 = targetAngle - (int) (sliceWidth / 2F);
            int target2 = targetAngle + (int) (sliceWidth / 2F);
            if (target2 >= target1) {
                return angle >= target1 && angle <= target2;
            }
            return angle <= target1 && angle >= target2;
        }

        @Override
        public void run() {

            // True while speed still has the sign of direction. A zero speed fails this for
            // direction -1, and for both directions it fails the abs test below.
            boolean clockwise = direction == 1 && speed >= 0 || direction == -1 && speed < 0;
            int angle = currentAngle();
            if (Math.abs(speed) > 0 && readyToSpin && clockwise) {
                // Full speed holds until the prize is ready and at least two seconds have passed;
                // elapsed adds the seconds between runs, measured from lastTime.
                if (!prizeReady || elapsed <= 2 || stepCount > maxSteps) {
                    elapsed += (float) (Calendar.getInstance().getTimeInMillis() - lastTime) / 1000;
                } else if (slowingDown || isInTargetZone(angle)) {
                    slowingDown = true;
                    speed = nextVelocity() * direction;
                    totalRotation += speed;
                    stepCount++;
                }
                rotateWheel(speed);
                lastTime = Calendar.getInstance().getTimeInMillis();
                // Reposting runs the next step from the view's queue, so the wheel turns one step
                // per message.
                post(this);
            } else {
                // Reached when speed hits 0 at the end of the ramp or when readyToSpin was
                // cleared; touches are allowed again and the listener gets prizeInfo, which is
                // null if none was set.
                spinPermission = true;
                if (spinFinishListener != null)
                    spinFinishListener.onSpinFinished(prizeInfo, prizeError);
            }
        }
    }

}
