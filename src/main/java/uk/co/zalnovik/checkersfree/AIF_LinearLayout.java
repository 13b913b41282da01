/*
 * LinearLayout that animates its children in on its first changed layout and out when dismissed,
 * reporting the end of each phase to an optional Handler. The state moves STARTING, ACTIVE,
 * ENDING, DEAD. When no animation runs, dismissLayout and onLayout set the state directly; after
 * an animated phase, the state advances only when animationEndMessageReceived is called. The
 * animation kind and per-child lag come from XML attributes, and children are disabled while they
 * animate.
 */
package uk.co.zalnovik.checkersfree;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.Random;

public class AIF_LinearLayout extends LinearLayout {

    /**
     * This may be null. Every send checks it, so without a handler the phase messages are simply
     * skipped.
     */
    private Handler mActivityHandler;

    /**
     * Only one child per phase carries this listener. It picks the message from the state at the
     * moment the animation ends, sends nothing in ACTIVE or DEAD, and never changes the state
     * itself.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation anim) {
            if (mCurrentLayoutState == AIF_LinearLayout.STATE_ENDING) {

                if (mActivityHandler != null) {
                    mActivityHandler.sendMessage(mActivityHandler.obtainMessage(AIF_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END));
                }

            } else if (mCurrentLayoutState == AIF_LinearLayout.STATE_STARTING) {
                if (mActivityHandler != null) {
                    mActivityHandler.sendMessage(mActivityHandler.obtainMessage(AIF_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START));
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    };

    // Define the layout's animation states
    public static final int STATE_STARTING = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_ENDING = 2;
    public static final int STATE_DEAD = 3;

    // Messages sent to the activity handler when the start or end animation is over
    public static final int MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START = 10998;
    public static final int MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END = 10999;

    // Initialise interpolators to null so they use defaults
    public Interpolator mInterp_in =  null;
    public Interpolator mInterp_out =  null;

    // Animation types and turnOff variable
    public static final int ANIMATION_RANDOM = 20;
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_CASCADE = 2;
    public static final int ANIMATION_SLIDE = 3;
    public static final int ANIMATION_EXPAND = 4;
    /**
     * This is read only when a phase begins. When false, both phases skip animation and jump
     * straight to their next state.
     */
    private boolean mAnimationsActive = true;

    // The animaton type for start and end animations, initialise to ANIMATION_NONE so they
    // will use defaults
    private int mAnimationStart = ANIMATION_NONE;
    private int mAnimationEnd = ANIMATION_NONE;

    // Lag (between animations of child views). This is set by xml to control the speed we loop
    // through to the child views
    private int mAnimationElementLag = 100;

    // Define the current state
    private int mCurrentLayoutState = STATE_STARTING;

    /**
     * This advances ENDING to DEAD and STARTING to ACTIVE, and does nothing in any other state.
     * Children are re-enabled only on the start side, so children disabled by an exit animation
     * stay disabled.
     */
    public void animationEndMessageReceived() {
        if (mCurrentLayoutState == STATE_ENDING) {
            mCurrentLayoutState = STATE_DEAD;
        } else if (mCurrentLayoutState == STATE_STARTING) {
            mCurrentLayoutState = STATE_ACTIVE;
            // Before finishing, enable all the child views so they can be used
            int count = getChildCount();
            int i = 0;
            while (i < count) {
                getChildAt(i).setEnabled(true);
                i++;
            }
        }
    }

    public AIF_LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview, animations are turned off so children are drawn in place.
        if (isInEditMode()) {
            mAnimationsActive = false;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AIF_AnimatedLayout);

        // Get the animation defaults
        String obtainedAttr = a.getString(R.styleable.AIF_AnimatedLayout_animationStart);
        if (obtainedAttr != null) {
            // contentEquals is an exact, case-sensitive match. An unrecognised value such as
            // "Fade" leaves the default ANIMATION_NONE.
            if (obtainedAttr.contentEquals("none")) {
                mAnimationStart = ANIMATION_NONE;
            } else if (obtainedAttr.contentEquals("fade")) {
                mAnimationStart = ANIMATION_FADE;
            } else if (obtainedAttr.contentEquals("cascade")) {
                mAnimationStart = ANIMATION_CASCADE;
            } else if (obtainedAttr.contentEquals("slide")) {
                mAnimationStart = ANIMATION_SLIDE;
            } else if (obtainedAttr.contentEquals("expand")) {
                mAnimationStart = ANIMATION_EXPAND;
            } else if (obtainedAttr.contentEquals("random")) {
                mAnimationStart = ANIMATION_RANDOM;
            }

            obtainedAttr = a.getString(R.styleable.AIF_AnimatedLayout_animationEnd);
            if (obtainedAttr != null) {
                if (obtainedAttr.contentEquals("none")) {
                    mAnimationEnd = ANIMATION_NONE;
                } else if (obtainedAttr.contentEquals("fade")) {
                    mAnimationEnd = ANIMATION_FADE;
                } else if (obtainedAttr.contentEquals("cascade")) {
                    mAnimationEnd = ANIMATION_CASCADE;
                } else if (obtainedAttr.contentEquals("slide")) {
                    mAnimationEnd = ANIMATION_SLIDE;
                } else if (obtainedAttr.contentEquals("expand")) {
                    mAnimationEnd = ANIMATION_EXPAND;
                } else if (obtainedAttr.contentEquals("random")) {
                    mAnimationEnd = ANIMATION_RANDOM;
                }
            }
        }

        // By default clips the drawing boundary to the layout padding but we don't want, we want to show
        // any children if they get animated outside the padding area
        setClipToPadding(false);

        // Check for the time lag between animating each sub element
        obtainedAttr = a.getString(R.styleable.AIF_AnimatedLayout_animationLag);
        if (obtainedAttr != null) {
            // trim allows surrounding spaces, so " 50 " gives 50. A non-integer value makes
            // parseInt throw NumberFormatException from the constructor.
            mAnimationElementLag = Integer.parseInt(obtainedAttr.trim());
        }
        // Every attribute read must come before this recycle.
        a.recycle();
    }

    public void dismissLayout() {
        // This acts only in ACTIVE, so a dismiss during the entry animation, or a second dismiss
        // while ending, is ignored.
        if (mCurrentLayoutState == STATE_ACTIVE) {

            // Without an exit animation, END is sent at once and the state goes straight to DEAD;
            // animationEndMessageReceived is not needed.
            if (mAnimationEnd == ANIMATION_NONE || !mAnimationsActive) {

                if (mActivityHandler != null) {
                    mActivityHandler.sendMessage(mActivityHandler.obtainMessage(AIF_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END));
                }

                mCurrentLayoutState = STATE_DEAD;
                return;
            }

            // The state is set before any animation starts, so the listener sees ENDING when the
            // last animation finishes.
            mCurrentLayoutState = STATE_ENDING;

            int anim = mAnimationEnd;

            if (anim == ANIMATION_RANDOM) {
                Random generator = new Random();
                // nextInt(4) gives 0 to 3, so anim becomes 1 to 4: fade, cascade, slide or expand,
                // never NONE or RANDOM.
                anim = generator.nextInt(4) + 1;
            }

            int count = getChildCount();

            int i = 0;
            while (i < count) {
                final View child = getChildAt(i);
                Animation trans = null;

                // These values are narrowed to short, so a child's position and size must fit in
                // 32767 pixels to keep their value.
                short pLeft = (short) child.getLeft();
                short pTop = (short) child.getTop();
                short pWidth = (short) child.getWidth();
                short pHeight = (short) child.getHeight();
                // Cascade drops each child by the full layout height. A child at top 0 in a
                // 600-pixel layout ends with its top at 600, below the visible area.
                int pBottom = getHeight();

                if (anim == ANIMATION_SLIDE) {
                    // Odd numbers go right to left, evens go left to right, if it's the
                    // first or last element then use the top of the screen
                    if (i == 0) {
                        // Moving up by top plus height puts the child's bottom edge at the
                        // layout's top. For top 40 and height 60, dy is -100.
                        trans = new TranslateAnimation(0, 0, 0, -pTop - pHeight);
                        trans.setDuration(400);
                    } else if (i == count - 1) {
                        trans = new TranslateAnimation(0, 0, 0, pTop + pHeight);
                        trans.setDuration(800);
                    } else {
                        if (i % 2 == 1) {
                            // Moving left by left plus width puts the child's right edge at x 0.
                            // For left 20 and width 200, dx is -220.
                            trans = new TranslateAnimation(0, -pLeft - pWidth, 0, 0);
                            trans.setDuration(800);
                        } else {
                            trans = new TranslateAnimation(0, pLeft + pWidth, 0, 0);
                            trans.setDuration(800);
                        }
                    }

                    // With lag 100 and five children, the offsets run from 0 to 400 ms. The last
                    // child starts at 400 and runs 800 ms, finishing at 1200, after every other
                    // child, which is why it carries the listener.
                    trans.setStartOffset(i * mAnimationElementLag);
                    // The animation does not move the view itself, so without fill-after each
                    // child would snap back into view when its animation ends.
                    trans.setFillAfter(true);
                    if (mInterp_out != null) {
                        trans.setInterpolator(mInterp_out);
                    }

                    // The final element will signal that we've finished
                    if (i == count - 1) {
                        trans.setAnimationListener(animationListener);
                    }
                } else if (anim == ANIMATION_CASCADE) {
                    trans = new TranslateAnimation(0, 0, 0, pBottom);
                    trans.setDuration(500);
                    // Offsets run in reverse. With four children and lag 100, they are 300, 200,
                    // 100 and 0, so child 0 starts last and, with equal durations, finishes last.
                    trans.setStartOffset((count - 1 - i) * mAnimationElementLag);
                    trans.setFillAfter(true);
                    if (mInterp_out != null) {
                        trans.setInterpolator(mInterp_out);
                    }

                    // The top most element receives the attention in cascade mode
                    if (i == 0) {
                        trans.setAnimationListener(animationListener);
                    }
                } else if (anim == ANIMATION_FADE) {
                    // Fade applies neither interpolator.
                    trans = new AlphaAnimation(1, 0);
                    trans.setDuration(500);
                    trans.setStartOffset(i * mAnimationElementLag);
                    trans.setFillAfter(true);

                    // The final element will signal that we've finished
                    if (i == count - 1) {
                        trans.setAnimationListener(animationListener);
                    }
                } else if (anim == ANIMATION_EXPAND) {
                    // The pivot is in pixels relative to the child, so it shrinks toward its
                    // centre; integer division makes width 101 pivot at 50.
                    trans = new ScaleAnimation(1, 0, 1, 0, pWidth / 2, pHeight / 2);
                    trans.setDuration(500);
                    trans.setStartOffset(i * mAnimationElementLag);
                    trans.setFillAfter(true);
                    if (mInterp_out != null) {
                        trans.setInterpolator(mInterp_out);
                    }
                    // The final element will signal that we've finished
                    if (i == count - 1) {
                        trans.setAnimationListener(animationListener);
                    }
                }

                // A kind outside the four leaves trans null. That child is then neither animated
                // nor disabled and gets no listener.
                if (trans != null) {
                    child.startAnimation(trans);
                    child.setEnabled(false);
                }

                i++;
            }
        }
    }

    public int getLayoutState() {
        return mCurrentLayoutState;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first so that the children's positions and sizes read below are
        // already final.
        super.onLayout(changed, l, t, r, b);
        // The entry runs only while STARTING and only on a pass whose bounds changed.
        if (changed && mCurrentLayoutState == STATE_STARTING) {
            // With no entry animation the children were never disabled, so no re-enable pass is
            // needed before ACTIVE.
            if (mAnimationStart == ANIMATION_NONE || !mAnimationsActive) {
                if (mActivityHandler != null) {
                    mActivityHandler.sendMessage(mActivityHandler.obtainMessage(AIF_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START));
                }

                mCurrentLayoutState = STATE_ACTIVE;
                return;
            }
            int anim = mAnimationStart;

            if (anim == ANIMATION_RANDOM) {
                Random generator = new Random();
                anim = generator.nextInt(4) + 1;
            }

            // For each element in the layout set it up to be hidden then animated in with the
            // selected animation
            int count = getChildCount();
            int i = 0;

            while (i < count) {
                final View child = getChildAt(i);
                Animation trans = null;

                short pLeft = (short) child.getLeft();
                short pTop = (short) child.getTop();
                short pWidth = (short) child.getWidth();
                short pHeight = (short) child.getHeight();

                if (anim == ANIMATION_SLIDE) {
                    // Odd numbers go right to left, evens go left to right, if it's the
                    // first or last element then use the top of the screen
                    if (i == 0) {
                        // This mirrors the exit slide: the child starts above the layout by its
                        // top plus height and moves to its laid-out place.
                        trans = new TranslateAnimation(0, 0, -pTop - pHeight, 0);
                        trans.setDuration(400);
                    } else if (i == count - 1) {
                        trans = new TranslateAnimation(0, 0, pTop + pHeight, 0);
                        trans.setDuration(800);
                    } else {
                        if (i % 2 == 1) {
                            trans = new TranslateAnimation(-pLeft - pWidth, 0, 0, 0);
                            trans.setDuration(800);
                        } else {
                            trans = new TranslateAnimation(pLeft + pWidth, 0, 0, 0);
                            trans.setDuration(800);
                        }
                    }

                    if (mInterp_in != null) {
                        trans.setInterpolator(mInterp_in);
                    }
                    trans.setStartOffset(i * mAnimationElementLag);
                } else if (anim == ANIMATION_CASCADE) {
                    // In the entry cascade every child falls in from above, and each starts offset
                    // by its own top plus height.
                    trans = new TranslateAnimation(0, 0, -pTop - pHeight, 0);
                    trans.setDuration(500);
                    if (mInterp_in != null) {
                        trans.setInterpolator(mInterp_in);
                    }
                    trans.setStartOffset((count - i - 1) * mAnimationElementLag);
                } else if (anim == ANIMATION_FADE) {
                    trans = new AlphaAnimation(0, 1);
                    trans.setDuration(500);
                    trans.setStartOffset(i * mAnimationElementLag);
                } else if (anim == ANIMATION_EXPAND) {
                    // The child grows from nothing to full size around its centre.
                    trans = new ScaleAnimation(0f, 1f, 0f, 1f, pWidth / 2, pHeight / 2);
                    trans.setDuration(500);
                    if (mInterp_in != null) {
                        trans.setInterpolator(mInterp_in);
                    }
                    trans.setStartOffset(i * mAnimationElementLag);
                }

                if (trans != null) {
                    // The element that finishes last will signal that we've finished: child 0 in
                    // cascade, which starts last, else the final element
                    if (i == (anim == ANIMATION_CASCADE ? 0 : count - 1)) {
                        trans.setAnimationListener(animationListener);
                    }
                    // Children stay disabled until animationEndMessageReceived re-enables them
                    // after the entry phase.
                    child.setEnabled(false);
                    child.startAnimation(trans);
                }

                i++;
            }
        }
    }

    /**
     * The handler must be set before the first changed layout. Otherwise the START message from
     * onLayout is skipped.
     */
    public void setActivityHandler(Handler handler) {
        mActivityHandler = handler;
    }

    /**
     * A change does not stop animations already running; it takes effect at the next phase.
     */
    public void setAnimationsActive(boolean onOff) {
        mAnimationsActive = onOff;
    }

    /**
     * The interpolators apply to slide, cascade and expand only; fade ignores both.
     */
    public void setInterpolators(Interpolator interpIn, Interpolator interpOut) {
        mInterp_in = interpIn;
        mInterp_out = interpOut;
    }

}
