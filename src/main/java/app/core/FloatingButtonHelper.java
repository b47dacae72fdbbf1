/*
 * Shows a draggable floating button over the activity using two application-panel windows: a
 * button layer (rootLayout holding buttonContainer, which holds the icon and a badge dot) and a
 * centred drop target (hideView). One Handler runs every step in order: scheduleShow posts a show,
 * showButton attaches both windows, and each release restarts a chain in which MSG_SNAP animates
 * the button to the nearest edge and MSG_TUCK, two seconds later, fades it and shifts it half off
 * that edge. Dropping the button on the target hides the button layer. The detached flag guards
 * adds, removes and animator updates.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.dialog.DialogStack;
import app.sdk.SdkManager;
import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;

import java.io.Serializable;

public class FloatingButtonHelper {

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the helper. Exceptions from any step are caught and printed, so a failed window
     * update does not stop later messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case MSG_SHOW_BUTTON:
                        showButton();
                        break;
                    case MSG_TUCK:
                        tuckToEdge();
                        break;
                    case MSG_SNAP:
                        snapToEdge();
                        break;
                    // The badge messages only toggle redDot; showDot is kept separately so
                    // createViews can apply the latest value when it rebuilds the views.
                    case MSG_SHOW_DOT:
                        if (redDot != null) {
                            redDot.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_HIDE_DOT:
                        if (redDot != null) {
                            redDot.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * MSG_SNAP and MSG_TUCK are always removed before they are posted again, so at most one of
     * each is pending.
     */
    private final static int MSG_SHOW_BUTTON = 1;
    private final static int MSG_TUCK = 2;
    private final static int MSG_SNAP = 3;
    private final static int MSG_SHOW_DOT = 4;
    private final static int MSG_HIDE_DOT = 5;


    /**
     * Creates the shared helper on the first call; later calls keep the existing views and state
     * and only replace the activity field. The method monitor and SdkManager.class are both held
     * while this runs.
     */
    public static synchronized FloatingButtonHelper getInstance(Activity activity) {
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new FloatingButtonHelper(activity);
            } else {
                instance.activity = activity;
            }
        }
        return instance;
    }

    private Activity activity;
    WindowManager windowManager;

    FrameLayout rootLayout;
    private FrameLayout buttonContainer;
    ImageView hideView;
    View redDot;
    int screenWidth;
    int screenHeight;

    /**
     * Starts true so that the first showButton attaches the windows; the snap animators stop
     * applying updates once it is true again.
     */
    boolean detached = true;


    WindowManager.LayoutParams buttonParams;
    WindowManager.LayoutParams hideParams;


    public final int viewId = 7824;

    public static final String DOT_KEY = "showDot";


    public static FloatingButtonHelper instance;


    /**
     * The button's pixel size, used for clamping and edge math. ACTION_DOWN reads it from the
     * container's measured height, and snapToEdge and tuckToEdge reset it to 50dp.
     */
    private int buttonSize;
    private boolean showDot = false;

    /**
     * Registers with CallbackManager under the name "FloatingButtonHelper" so that
     * onShowDotCallback can be reached; getInstance ensures this runs once.
     */
    private FloatingButtonHelper(Activity activity) {
        this.activity = activity;

        CallbackManager.getInstance().register("FloatingButtonHelper", this);

    }


    /**
     * Screen rectangle of a window, built from its top-left x/y and its size; this holds for
     * buttonParams because it uses LEFT|TOP gravity.
     */
    private RectF getBounds(WindowManager.LayoutParams lp) {
        return new RectF(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
    }

    /**
     * hideParams uses CENTER gravity, so its x/y are not a position. The target's top-left is
     * instead the screen centre minus half the view's measured size, and the rectangle's size
     * comes from hideLp. Example: screen 1080x1920 and view 270x360 give a top-left of (405, 780).
     * intersect only changes the local buttonBounds.
     */
    private boolean overlaps(WindowManager.LayoutParams buttonLp, WindowManager.LayoutParams hideLp) {


        int hideX = screenWidth / 2 - hideView.getWidth() / 2;
        int hideY = screenHeight / 2 - hideView.getHeight() / 2;

        RectF buttonBounds = getBounds(buttonLp);

        RectF hideBounds = new RectF(hideX, hideY, hideX + hideLp.width, hideY + hideLp.height);

        return buttonBounds.intersect(hideBounds);
    }

    /**
     * Does nothing while attached or while the activity is finishing. It reads the badge flag from
     * the cache (default "false"), builds the views only when hideView is null (removeButton nulls
     * it), then adds the drop target and after it the button layer.
     */
    public void showButton() {

        if (detached && (!activity.isFinishing())) {
            String dot = (String) CacheManager.peekInstance().getOrDefault(DOT_KEY, "false");

            showDot = Boolean.parseBoolean(dot);
            if (hideView == null) {
                createViews(activity);
            }

            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(hideView, hideParams);
            windowManager.addView(rootLayout, buttonParams);
            buttonContainer.setVisibility(View.VISIBLE);
            // The drop target stays attached but invisible until a drag passes the threshold.
            hideView.setVisibility(View.INVISIBLE);

            // Set only after both addView calls return, so a failing addView leaves detached true.
            detached = false;

        }

    }


    /**
     * Reached through CallbackManager with the id DOT_KEY. data[0] must be a String, and any text
     * other than "true" (case-insensitive) parses as false. The visibility change is applied 400
     * ms later on the handler.
     */
    @CallbackMethad(id = DOT_KEY)
    public void onShowDotCallback(Object... data) {
        String dot = (String) data[0];
        showDot = Boolean.parseBoolean(dot);

        if (showDot) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_DOT, 400);
        } else {
            handler.sendEmptyMessageDelayed(MSG_HIDE_DOT, 400);
        }
    }


    /**
     * Posts only when DialogStack holds no entries; showButton then runs 400 ms later.
     */
    public void scheduleShow() {
        if (DialogStack.getInstance().size() == 0) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 400);
        }
    }


    /**
     * Also requires an empty DialogStack. When the windows are attached, it removes both, drops
     * pending snap and tuck messages and clears view animations. Nulling hideView and
     * buttonContainer makes the next showButton rebuild every view.
     */
    public void removeButton() {

        if (DialogStack.getInstance().size() == 0) {

            if (!detached) {

                windowManager.removeView(hideView);
                windowManager.removeView(rootLayout);

                handler.removeMessages(MSG_TUCK);
                handler.removeMessages(MSG_SNAP);

                cancelAnimations();

                hideView = null;
                buttonContainer = null;
                detached = true;
            }
        }
    }






    /**
     * Builds a button layer of rootLayout, then buttonContainer, then a 50dp icon with a 12dp
     * badge at the top right. It also builds a 90x120dp centred drop target. Both are
     * non-focusable, non-touch-modal panels. The method then wires click and drag handling and
     * posts the first snap two seconds ahead.
     */
    private void createViews(Activity activity) {


        buttonParams = new WindowManager.LayoutParams();

        hideParams = new WindowManager.LayoutParams();


        buttonParams.alpha = 1.0f;
        rootLayout = new FrameLayout(activity);
        buttonContainer = new FrameLayout(activity);


        ImageView buttonImage = new ImageView(activity);
        buttonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(activity, 50), DensityUtil.dpToPx(activity, 50));
        buttonImage.setLayoutParams(layoutParams);
        buttonImage.setId(viewId);


        rootLayout.addView(buttonContainer);

        redDot = new View(activity);
        FrameLayout.LayoutParams redDotParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(activity, 12), DensityUtil.dpToPx(activity, 12));
        redDotParams.gravity = Gravity.TOP | Gravity.RIGHT;
        redDot.setLayoutParams(redDotParams);
        redDot.setVisibility(showDot ? View.VISIBLE  : View.GONE);

        redDot.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233red_dot"));

        buttonContainer.addView(buttonImage);
        buttonContainer.addView(redDot);


        buttonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        buttonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        buttonParams.format = PixelFormat.TRANSLUCENT;

        buttonImage.setImageResource(ResourceUtils.getMipmapId(activity, "floating_button"));

        buttonParams.width = DensityUtil.dpToPx(activity, 50);
        buttonParams.height = DensityUtil.dpToPx(activity, 50);
        buttonImage.setImageResource(ResourceUtils.getMipmapId(activity, "floating_button"));
        buttonParams.gravity = Gravity.LEFT | Gravity.TOP;


        hideView = new ImageView(activity);

        hideView.setImageResource(ResourceUtils.getMipmapId(activity, "sy233hidefloating"));
        hideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        hideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        hideParams.format = PixelFormat.TRANSLUCENT;

        hideParams.width = DensityUtil.dpToPx(activity, 90);
        hideParams.height = DensityUtil.dpToPx(activity, 120);


        hideParams.gravity = Gravity.CENTER;


        // snapToEdge writes "Point" with the snapped position, so a rebuilt button reappears where
        // it last settled.
        Position point = (Position) CacheManager.peekInstance().get("Point");
        if (point != null) {
            buttonParams.x = point.x;
            buttonParams.y = point.y;
        } else {
            buttonParams.x = 0;
            // The default is x 0 at half the screen height; x == 0 later selects the left-edge
            // branch in getEdgePosition and tuckToEdge.
            buttonParams.y = DensityUtil.getScreenHeight(activity) / 2;
        }


        buttonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SYAPI.startUserCenter(activity);
            }
        });


        // screenWidth and screenHeight come from the size of this content view, not of the
        // display.
        final View contentView = activity.findViewById(android.R.id.content);

        // The listener's fields carry the press point and the last pointer position through one
        // gesture. DOWN returns false so the click listener can still fire. UP returns true after
        // a drag past 20 px, which consumes the event so no click follows.
        buttonImage.setOnTouchListener(new View.OnTouchListener() {

            int startRawX;
            int startRawY;
            private int startButtonY;
            private int startButtonX;
            int rawX;
            int rawY;
            private int offsetX = 0;
            private int offsetY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //因为之前放上就开始倒计时准备收起，所以先进行倒计时的消除


                        handler.removeMessages(MSG_SNAP);
                        handler.removeMessages(MSG_TUCK);

                        cancelAnimations();

                        // Putting the container back at the layer's origin undoes the half-size
                        // translation left by tuckToEdge.
                        buttonContainer.setX(0);
                        buttonContainer.setY(0);


                        screenWidth = contentView.getWidth();
                        screenHeight = contentView.getHeight();

                        buttonSize = buttonContainer.getHeight();

                        //获取初始按钮位置
                        startButtonY = (int) buttonContainer.getY();
                        startButtonX = (int) buttonContainer.getX();

                        //获取初始位置的坐标
                        startRawX = (int) event.getRawX();
                        startRawY = (int) event.getRawY();

                        rawX = startRawX;
                        rawY = startRawY;

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Any move restores full opacity after the tuck fade to 0.4.
                        buttonParams.alpha = 1.0f;
                        buttonContainer.setAlpha(1.0f);
                        buttonContainer.clearAnimation();
                        //获取移动中的点的坐标
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();


                        //滑动的小于门限值不滑动
                        if (Math.abs(startRawX - rawX) > 20 || Math.abs(startRawY - rawY) > 20) {

                            if (rawX < buttonSize) {
                                rawX = buttonSize / 2;
                            }

                            if (rawX > (screenWidth - buttonSize)) {
                                rawX = screenWidth - (buttonSize / 2);
                            }

                            if (rawY < buttonSize) {
                                rawY = buttonSize / 2;
                            }

                            if (rawY > (screenHeight - buttonSize)) {
                                rawY = screenHeight - (buttonSize / 2);
                            }

                            buttonParams.x = rawX - buttonSize / 2;
                            buttonParams.y = rawY - buttonSize / 2;
                            windowManager.updateViewLayout(rootLayout, buttonParams);

                            hideView.setVisibility(View.VISIBLE);
                            windowManager.updateViewLayout(hideView, hideParams);

                        }

                        // Runs on every move, including moves under the threshold; the target
                        // shows its selected image while the button overlaps it.
                        if (overlaps(buttonParams, hideParams)) {
                            hideView.setImageResource(ResourceUtils.getMipmapId(activity, "sy233hidefloating_sele"));
                        } else {
                            hideView.setImageResource(ResourceUtils.getMipmapId(activity, "sy233hidefloating"));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        hideView.setVisibility(View.GONE);
                        windowManager.updateViewLayout(hideView, hideParams);
                        //取消吸附到边缘倒计时
                        handler.removeMessages(MSG_SNAP);
                        handler.removeMessages(MSG_TUCK);

                        //取消靠边缩回的渐变效果
                        cancelAnimations();

                        // A release over the target hides the button layer but leaves it attached
                        // with detached still false. Otherwise a snap is scheduled two seconds
                        // out.
                        if (overlaps(buttonParams, hideParams)) {
                            rootLayout.setVisibility(View.GONE);
                            windowManager.updateViewLayout(rootLayout, buttonParams);
                        } else {

                            //发送吸附到边缘倒计时
                            handler.sendEmptyMessageDelayed(MSG_SNAP, 2 * 1000);
                        }
                        if (Math.abs(startRawX - rawX) > 20 || Math.abs(startRawY - rawY) > 20) {
                            return true;
                        }

                        break;

                }


                return false;
            }
        });
        //发送吸附到边缘的倒数计时
        handler.sendEmptyMessageDelayed(MSG_SNAP, 2 * 1000);
    }


    /**
     * Chooses the snap top-left from buttonParams. When x and y are both nonzero, left and top are
     * the centre's distances to the nearer side on each axis (negative for the right or lower
     * half), and the smaller distance picks the edge. Example: screen 1080x1920, button 150,
     * position (900, 300) gives left -105 and top 375, so the button snaps to x 930 with y kept at
     * 300. x == 0 keeps the left edge, including when y is 0 too.
     */
    private Position getEdgePosition(final int edgeOffset) {
        Position position = new Position(buttonParams.x, buttonParams.y);

        int x = position.x;
        int y = position.y;
        int half = buttonSize / 2;

        if (x != 0 && y != 0) {
            // 中心点到左边缘的距离；位于右半边时为到右边缘距离的负值
            int left = x;

            if (x <= (screenWidth / 2 - half)) {
                left = x + half;

            }
            if (x > (screenWidth / 2 - half)) {
                left = -(screenWidth - x - half);

            }


            // 中心点到上边缘的距离；位于下半边时为到下边缘距离的负值
            int top = y;
            if (y <= (screenHeight / 2 - half)) {
                top = y + half;

            }
            if (y > (screenHeight / 2 - half)) {
                top = -(screenHeight - y - half);

            }

            if (Math.abs(left) > Math.abs(top)) {
                position.setPosition(x, top > 0 ? 0 : screenHeight - buttonSize + edgeOffset);
            } else {
                position.setPosition(left > 0 ? 0 : screenWidth - buttonSize + edgeOffset, y);
            }
        } else if (x == 0) {
            //靠左
            position.setPosition(edgeOffset, y);
        } else {
            //靠上
            position.setPosition(x, edgeOffset);
        }


        return position;
    }

    /**
     * 把按钮或者背景吸附到边缘 （带有移动效果）
     */
    private void snapToEdge() {

        // Size and buttonSize are re-read because the first snap can run before any touch has set
        // them.
        View contentView = activity.findViewById(android.R.id.content);
        screenWidth = contentView.getWidth();
        screenHeight = contentView.getHeight();
        buttonSize = DensityUtil.dpToPx(activity, 50);
        Position position = getEdgePosition(0);


        // The x and y animators run independently for 250 ms; each update writes buttonParams and
        // relayouts, and returns early once detached.
        final ValueAnimator animatorX = ValueAnimator.ofInt(buttonParams.x, position.x).setDuration(250);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (detached) {
                    return;
                }
                int x = (int) animation.getAnimatedValue();

                buttonParams.x = x;

                windowManager.updateViewLayout(rootLayout, buttonParams);

            }
        });
        animatorX.start();


        final ValueAnimator animatorY = ValueAnimator.ofInt(buttonParams.y, position.y).setDuration(250);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {


                if (detached) {
                    return;
                }

                int y = (int) animation.getAnimatedValue();

                buttonParams.y = y;


                windowManager.updateViewLayout(rootLayout, buttonParams);
            }
        });
        animatorY.start();

        // The target is cached before the animation ends, so the next createViews starts at the
        // snapped spot.
        CacheManager.peekInstance().put("Point", position);

        //发送隐藏到屏幕边缘倒计时
        handler.removeMessages(MSG_TUCK);

        // clearAnimation affects view animations only; the ValueAnimators above keep running to
        // completion.
        cancelAnimations();
        handler.sendEmptyMessageDelayed(MSG_TUCK, 2 * 1000);

    }


    /**
     * 隐藏按钮到屏幕边缘 （带有渐变效果）  整个布局只显示一半，
     */
    private void tuckToEdge() {


        // Fades the container to 40% opacity over 800 ms.
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator
                .ofFloat(buttonContainer, "alpha", 1.0f, 0.4f)
                .setDuration(800);
        objectAnimatorAlpha.start();

        FrameLayout.LayoutParams redLayoutParams = (FrameLayout.LayoutParams) redDot.getLayoutParams();

        int x = buttonParams.x;
        int y = buttonParams.y;

        buttonSize = DensityUtil.dpToPx(activity, 50);
        int half = buttonSize / 2;

        windowManager.updateViewLayout(rootLayout, buttonParams);

        Logger.log("x=" + x + "  y=" + y + " ");
        // The axis test matches getEdgePosition. After a right or bottom snap, that edge's
        // distance is exactly half a button, so it is chosen and the container shifts half
        // outward. Example: x 930 with width 1080 and button 150 gives left -75, so translationX
        // is +75. The badge gravity moves to the side that stays visible.
        if (x != 0 && y != 0) {
            int left = x;

            if (x <= (screenWidth / 2 - half)) {
                left = x + half;

            }
            if (x > (screenWidth / 2 - half)) {
                left = -(screenWidth - x - half);

            }


            int top = y;
            if (y <= (screenHeight / 2 - half)) {
                top = y + half;

            }
            if (y > (screenHeight / 2 - half)) {
                top = -(screenHeight - y - half);

            }

            if (Math.abs(left) > Math.abs(top)) {
                buttonContainer.setTranslationY(half);

                redLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

            } else {
                buttonContainer.setTranslationX(half);

                redLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            }


        } else {

            // Left and top snaps leave x or y at 0 and shift by minus half instead.
            if (x == 0) {
                buttonContainer.setTranslationX(-half);
                redLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            } else {


                buttonContainer.setTranslationY(-half);

                redLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }


        }

        // Setting the params again makes the changed badge gravity take effect.
        redDot.setLayoutParams(redLayoutParams);
    }

    /**
     * 停止/取消移动动画
     */
    private void cancelAnimations() {
        if (rootLayout != null) {
            rootLayout.clearAnimation();
        }

        if (buttonContainer != null) {
            buttonContainer.clearAnimation();
        }
    }


    /**
     * A serializable pair stored in the cache under "Point"; it holds the button window's top-left
     * in pixels.
     */
    public static class Position implements Serializable {
        public int x;
        public int y;

        public Position() {
        }

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Position(Point point) {
            this.x = point.x;
            this.y = point.y;
        }

        public void setPosition(int layoutX, int layoutY) {
            x = layoutX;
            y = layoutY;
        }

    }
}
