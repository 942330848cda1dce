/*
 * Connects a native document crop view to JavaScript. Props only store an image path and handle
 * appearance on the manager. JS commands then apply effects, rotate, capture, save or load the
 * image, and results go back to JS as direct events. The stored props take effect only when the
 * findPoints command runs after the next layout pass, so imgPath and the colors must be set before
 * findPoints. Effect and capture results arrive through callbacks, while saving runs on a new
 * thread and posts its event back to the view's thread.
 */
package com.ixlazo.wtapp.components;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.ixlazo.opencvlib.effect.DocEffector;
import com.ixlazo.opencvlib.view.DocCropView;
import com.ixlazo.opencvlib.view.PolygonView;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Native side of the JS "DocCropView" component. Only one view is held at a time: each new
 * instance replaces mDocCropView. Each event is sent with the id of the view it comes from.
 */
public class DocCropViewManager extends SimpleViewManager<DocCropView> implements LifecycleEventListener {

    /**
     * Command ids sent from JS. getCommandsMap maps JS names to these values and receiveCommand
     * switches on them, so the values must stay distinct because they are case labels.
     */
    public static final int COMMAND_COLOR_ENHANCE = 1;
    public static final int COMMAND_ENHANCE = 2;
    public static final int COMMAND_ORIGINAL = 3;
    public static final int COMMAND_GRAY = 4;
    public static final int COMMAND_BLACK_AND_WHITE = 5;
    public static final int COMMAND_MAGIC_COLOR = 6;
    public static final int COMMAND_ROTATE_LEFT = 7;
    public static final int COMMAND_ROTATE_RIGHT = 8;
    public static final int COMMAND_CAPTURE_DOC = 9;
    public static final int COMMAND_SAVE_IMG = 10;
    public static final int COMMAND_FIND_POINTS = 11;

    /**
     * Each name is also its own registrationName in getExportedCustomDirectEventTypeConstants, so
     * the JS event props must use these exact strings.
     */
    public static final String EVENT_NAME_ON_FIND_POINTS_DONE = "onFindPointsDone";
    public static final String EVENT_NAME_ON_SAVE_IMG_DONE = "onSaveImgDone";
    public static final String EVENT_NAME_ON_CAPTURE_DONE = "onCaptureDone";
    public static final String EVENT_NAME_ON_APPLY_EFFECT_DONE = "onApplyEffectDone";

    /**
     * One appearance object shared by the manager rather than by a view. A view picks up whatever
     * the color and size props last stored here when findPoints calls configAppearance.
     */
    private PolygonView.Appearance mAppearance = new PolygonView.Appearance();
    private DocCropView mDocCropView;
    /**
     * Last path set by the imgPath prop. It is read only inside the findPoints layout callback, so
     * a later imgPath change on any view replaces the path that gets fed.
     */
    private String imgPath;
    /**
     * Set in createViewInstance and used to reach the JS event emitter from callbacks. It is null
     * until the first view is created.
     */
    private ThemedReactContext mContext;

    @Override
    public String getName() {
        return "DocCropView";
    }

    @Override
    protected DocCropView createViewInstance(ThemedReactContext mContext) {
        // Stores the context so the later callbacks can emit events, and registers for host
        // lifecycle so onHostDestroy can release the view.
        this.mContext = mContext;
        this.mContext.addLifecycleEventListener(this);
        final DocCropView docCropView = new DocCropView(mContext);
        this.mDocCropView = docCropView;
        // Fires once the view has taken in an image fed by findPoints, and tells JS with
        // onFindPointsDone and no payload.
        this.mDocCropView.setmOnFeedImageDoneListener(new DocCropView.OnFeedImageDoneListener() {
            @Override
            public void onFeedImageDone() {
                DocCropViewManager.this.mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        docCropView.getId(),
                        EVENT_NAME_ON_FIND_POINTS_DONE,
                        null);

            }
        });

        return this.mDocCropView;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the command names JS uses. A new map is built on every call.
        Map<String, Integer> commandsMap = new HashMap<>();
        commandsMap.put("enhance", COMMAND_ENHANCE);
        commandsMap.put("colorEnhancement", COMMAND_COLOR_ENHANCE);
        commandsMap.put("original", COMMAND_ORIGINAL);
        commandsMap.put("gray", COMMAND_GRAY);
        commandsMap.put("blackAndWhite", COMMAND_BLACK_AND_WHITE);
        commandsMap.put("magicColor", COMMAND_MAGIC_COLOR);
        commandsMap.put("rotateLeft", COMMAND_ROTATE_LEFT);
        commandsMap.put("rotateRight", COMMAND_ROTATE_RIGHT);
        commandsMap.put("captureDoc", COMMAND_CAPTURE_DOC);
        commandsMap.put("saveImg", COMMAND_SAVE_IMG);
        commandsMap.put("findPoints", COMMAND_FIND_POINTS);
        return commandsMap;
    }

    /**
     * Only stored here. The image is loaded later, when findPoints runs.
     */
    @ReactProp(name = "imgPath")
    public void setImgPath(DocCropView docCropView, String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * The appearance props reach a view only through configAppearance inside findPoints.
     */
    @ReactProp(name = "normalColor")
    public void setNormalColor(DocCropView docCropView, String normalColor) {
        mAppearance.normalColor = normalColor;
    }

    @ReactProp(name = "activeColor")
    public void setActiveColor(DocCropView docCropView, String activeColor) {
        mAppearance.activeColor = activeColor;
    }

    @ReactProp(name = "lineColor")
    public void setLineColor(DocCropView docCropView, String lineColor) {
        mAppearance.lineColor = lineColor;
    }

    @ReactProp(name = "cropBtnSize")
    public void setCropBtnSize(DocCropView docCropView, int cropBtnSizeInDp) {
        // The size is given in dp.
        mAppearance.cropBtnSizeInDp = cropBtnSizeInDp;
    }

    //获取事件名称
    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each event to a registrationName equal to itself, so for example JS listens for
        // saves with an onSaveImgDone prop.
        return  MapBuilder.of(
                EVENT_NAME_ON_FIND_POINTS_DONE, MapBuilder.of("registrationName", EVENT_NAME_ON_FIND_POINTS_DONE),
                EVENT_NAME_ON_SAVE_IMG_DONE, MapBuilder.of("registrationName", EVENT_NAME_ON_SAVE_IMG_DONE),
                EVENT_NAME_ON_CAPTURE_DONE, MapBuilder.of("registrationName", EVENT_NAME_ON_CAPTURE_DONE),
                EVENT_NAME_ON_APPLY_EFFECT_DONE, MapBuilder.of("registrationName", EVENT_NAME_ON_APPLY_EFFECT_DONE)
        );

    }

    /**
     * Starts the effect and, when the effector calls back, sends onApplyEffectDone with status set
     * to the code it returns. Every filter command goes through here, and original passes -1 as
     * its effect.
     */
    public void asyncApplyEffect(final DocCropView docCropView, int effect) {
        docCropView.applyEffect(effect, new DocEffector.ApplyEffectDone() {
            @Override
            public void onApplyEffectDone(int ret) {
                WritableMap event = Arguments.createMap();
                event.putInt("status", ret);
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        docCropView.getId(),
                        EVENT_NAME_ON_APPLY_EFFECT_DONE,
                        event);
            }
        });
    }

    //接收来自js的指令时调用的方法。
    @Override
    public void receiveCommand(final DocCropView docCropView, int commandId, @Nullable ReadableArray args) {
        // The args array is asserted non-null, so JS must send an array even for commands that
        // take no arguments.
        Assertions.assertNotNull(docCropView);
        Assertions.assertNotNull(args);
        switch (commandId) {
          case COMMAND_ENHANCE:
              asyncApplyEffect(docCropView, DocEffector.ImgEffect.ENHANCE_SHARPEN);
              break;

            case COMMAND_COLOR_ENHANCE:
                asyncApplyEffect(docCropView, DocEffector.ImgEffect.COLOR_ENHANCEMENT);
                break;
            case COMMAND_ORIGINAL:
                asyncApplyEffect(docCropView, -1 );
                break;

            case COMMAND_GRAY:
                asyncApplyEffect(docCropView, DocEffector.ImgEffect.GRAY_IMG);
                break;
            case COMMAND_BLACK_AND_WHITE:
                asyncApplyEffect(docCropView, DocEffector.ImgEffect.BLACK_AND_WHITE);
                break;
            case COMMAND_MAGIC_COLOR:
                asyncApplyEffect(docCropView, DocEffector.ImgEffect.MAGIC_COLOR);
                break;
            // The rotate commands call the view directly and send no event.
            case COMMAND_ROTATE_LEFT:
                docCropView.rotateImg(DocEffector.RotateDirection.LEFT);
                break;

            case COMMAND_ROTATE_RIGHT:
                docCropView.rotateImg(DocEffector.RotateDirection.RIGHT);
                break;
            case COMMAND_CAPTURE_DOC:
                // captureDoc returns its status at once. Only SUCCESS leads to the -1 effect and
                // onCaptureDone, so that event's ret is always the success code and effectRet is
                // not sent. Any other status sends JS no event.
                final int ret = docCropView.captureDoc();

                if(ret == DocCropView.StatusCode.SUCCESS) {
                    docCropView.applyEffect(-1, new DocEffector.ApplyEffectDone() {
                        @Override
                        public void onApplyEffectDone(int effectRet) {
                            WritableMap event = Arguments.createMap();
                            event.putInt("ret", ret);
                            mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                                    docCropView.getId(),
                                    EVENT_NAME_ON_CAPTURE_DONE,
                                    event);
                        }
                    });
                }
                break;

            case COMMAND_SAVE_IMG:
                // saveImg runs on a background thread. The result is posted to the view's thread,
                // and only there is the event built with the view's image path and the success
                // flag.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean succ = docCropView.saveImg();
                        docCropView.post(new Runnable() {
                            @Override
                            public void run() {
                                WritableMap event = Arguments.createMap();
                                event.putString("imgPath", docCropView.getImgPath());
                                event.putBoolean("success", succ);
                                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                                        docCropView.getId(),
                                        EVENT_NAME_ON_SAVE_IMG_DONE,
                                        event);
                            }
                        });
                    }
                }).start();
                break;
            case COMMAND_FIND_POINTS:

                // Waits for the next layout pass so the view has its size before appearance is set
                // and the image is fed. The listener removes itself first so it runs only once.
                // Completion reaches JS as onFindPointsDone through the listener set in
                // createViewInstance.
                docCropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16, so older devices use
                        // the deprecated removeGlobalOnLayoutListener name.
                        if (Build.VERSION.SDK_INT >= 16) {
                            docCropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            docCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        docCropView.configAppearance(mAppearance);
                        docCropView.feedImg(imgPath);
                    }
                });
                break;

            default:
                // An unknown id throws. For example, id 12 gives "Unsupported command 12 received
                // by DocCropViewManager."
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }

    @Override
    public void onDropViewInstance(DocCropView view) {
        super.onDropViewInstance(view);
        // Each view's images are released when the host drops it, not only the last one's.
        view.destroy();
    }

    /**
     * Resume and pause need no work here. Only host destroy releases anything.
     */
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Releases the most recently created view (earlier ones are released when dropped; a
        // second destroy is harmless). After this, mDocCropView is null until createViewInstance
        // runs again.
        mDocCropView.destroy();
        mDocCropView = null;
    }

}
