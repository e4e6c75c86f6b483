/*
 * Exposes the paint view to React Native as the native component "RCTPaint" and turns JS props and
 * commands into calls on it. The paintData prop replaces all finished strokes with a JSON array.
 * The addPaintData command feeds one JSON pen event. The setTop command slides the drawing band to
 * an offset.
 */
package com.teltenia.paintview.managers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltenia.paintview.views.RCTPaintView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RCTPaintManager extends SimpleViewManager<RCTPaintView> {

    /**
     * Ids returned by getCommandsMap; receiveCommand switches on the same values, so the two must
     * stay in step.
     */
    private static final int COMMAND_ADD_PAINT_DATA = 101;
    private static final int COMMAND_SET_TOP = 102;

    @Override
    protected RCTPaintView createViewInstance(ThemedReactContext reactContext) {
        return new RCTPaintView(reactContext);
    }

    @ReactProp(name = "paintHeight")
    public void setPaintHeight(RCTPaintView rctPaintView, float paintHeight) {
        rctPaintView.setPaintHeight(paintHeight);
    }

    @ReactProp(name = "paintData")
    public void setPaintData(RCTPaintView rctPaintView, String paintData) {
        try {
            // Malformed JSON goes to the catch, and setPaintData(null) then just empties the
            // finished strokes.
            rctPaintView.setPaintData(JSON.parseArray(paintData));
        } catch (Exception e) {
            rctPaintView.setPaintData(null);
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("addPaintData", COMMAND_ADD_PAINT_DATA, "setTop", COMMAND_SET_TOP);
    }

    @Override
    public void receiveCommand(RCTPaintView view, int commandType, ReadableArray args) {
        switch (commandType) {
            case COMMAND_ADD_PAINT_DATA:
                if (args != null) {
                    try {
                        // Only the first argument is read, as a JSON string holding one pen event;
                        // a parse failure is logged and the event is dropped.
                        JSONObject paintData = JSON.parseObject(args.getString(0));
                        view.addPaintData(paintData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case COMMAND_SET_TOP:
                if (args != null) {
                    // The JS number arrives as a double and is narrowed to float.
                    view.setTop((float) args.getDouble(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "RCTPaint";
    }
}
