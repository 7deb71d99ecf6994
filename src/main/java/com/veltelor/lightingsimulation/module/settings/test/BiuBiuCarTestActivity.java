/*
 * Test screen that plays the car view's eye, mouth and body animations from a JSON command typed
 * into a text box, and shows or removes the floating window. Each play method builds a default
 * command and passes it to resolveCommand. A blank box gets the default written into it and that
 * default is used. Otherwise the text is parsed, falling back to the default with a toast on
 * failure. The box keeps what was last written, so after pressing eyes on an empty box, the mouth
 * button reuses the eyes' 6500 ms command until the box is cleared.
 */
package com.veltelor.lightingsimulation.module.settings.test;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.view.biubiucar.BiuBiuCar;

import c3.BaseActivity;
import floatwindow.FloatWindowManager;
import json.JsonParser;
import v3.ToastUtil;

/**
 * 小车效果测试界面，提供动效调用入口。
 */
public class BiuBiuCarTestActivity extends BaseActivity {

    public BiuBiuCar carView;
    public EditText paramsInput;

    private void onRemoveFloatClick(View view) {
        FloatWindowManager.getInstance().removeFloatWindow(this);
    }

    private void onEyesClick(View view) {
        playRotate();
    }

    private void onMouthClick(View view) {
        playShake();
    }

    private void onCarRectClick(View view) {
        playWiggle();
    }

    private void onClearDataClick(View view) {
        clearParams();
    }

    /**
     * Serialises the command with JsonParser and replaces the box's text, so the next
     * resolveCommand call reads this command back instead of its own default.
     */
    public final void fillParams(CarCommand command) {
        String json = new JsonParser().toJson(command);
        paramsInput.setText(json);
    }

    private void onShowFloatClick(View view) {
        FloatWindowManager.getInstance().showFloatWindow(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biubiucar_test);
        carView = findViewById(R.id.biubiuCar);
        paramsInput = findViewById(R.id.edtParams);
        findViewById(R.id.btnEyes).setOnClickListener(this::onEyesClick);
        findViewById(R.id.btnMouth).setOnClickListener(this::onMouthClick);
        findViewById(R.id.btnCarRect).setOnClickListener(this::onCarRectClick);
        findViewById(R.id.btnClearData).setOnClickListener(this::onClearDataClick);
        findViewById(R.id.btnShowFloat).setOnClickListener(this::onShowFloatClick);
        findViewById(R.id.btnRemoveFloat).setOnClickListener(this::onRemoveFloatClick);
    }

    /**
     * 车身动画。
     */
    public final void playWiggle() {
        CarCommand defaultCommand = new CarCommand(600, new float[]{1.0f, 1.1f, 1.0f, 0.9f, 1.0f});
        CarCommand command = resolveCommand(defaultCommand);
        carView.playCarRectAnim(command.durationMs, command.values);
    }

    public final void clearParams() {
        paramsInput.setText("");
    }

    /**
     * 眼睛动画：先按输入参数播放，再反向播放一次默认参数。
     */
    public final void playRotate() {
        // The rotation default runs 6500 ms through 0, 5.3 and back to 0; this first pass uses the
        // box's command when the box is not blank.
        CarCommand defaultCommand = new CarCommand(6500, new float[]{0.0f, 5.3f, 0.0f});
        CarCommand command = resolveCommand(defaultCommand);
        carView.playEyesAnim(command.durationMs, command.values);

        // The second pass always uses the mirrored default 0, -5.3, 0, whatever the box holds, and
        // is issued straight after the first.
        defaultCommand = new CarCommand(6500, new float[]{0.0f, -5.3f, 0.0f});
        carView.playEyesAnim(defaultCommand.durationMs, defaultCommand.values);
    }

    /**
     * 嘴巴动画。
     */
    public final void playShake() {
        CarCommand defaultCommand = new CarCommand(500, new float[]{1.0f, 0.95f, 1.0f});
        CarCommand command = resolveCommand(defaultCommand);
        carView.playMouthAnim(command.durationMs, command.values);
    }

    /**
     * 统一处理小车指令输入。
     * 为空时把默认指令写入输入框并使用它，不为空时按输入的 JSON 解析。
     */
    public final CarCommand resolveCommand(CarCommand defaultCommand) {
        // Trimming makes a box holding only spaces count as blank, so its text is overwritten with
        // the default.
        String input = paramsInput.getText().toString().trim();
        if (input.length() == 0) {
            fillParams(defaultCommand);
            return defaultCommand;
        }
        return parseOverride(defaultCommand);
    }

    /**
     * 解析指令输入。
     * 输入为空时返回默认值，否则按 JSON 解析；无法解析时提示并返回默认值。
     */
    public final CarCommand parseOverride(CarCommand defaultCommand) {
        String input = paramsInput.getText().toString().trim();
        if (input.length() == 0) {
            return defaultCommand;
        }
        JsonParser parser = new JsonParser();
        try {
            // Field names in the JSON must be durationMs and values, as in the example on
            // CarCommand.
            return parser.fromJson(input, CarCommand.class);
        } catch (JsonParseException e) {
            ToastUtil.show("参数格式错误");
            return defaultCommand;
        }
    }

    /**
     * 指令示例：{"durationMs":600,"values":[1.0,1.1,1.0,0.5]}
     */
    public static class CarCommand {
        public long durationMs;
        public float[] values;

        public CarCommand(long durationMs, float[] values) {
            this.durationMs = durationMs;
            this.values = values;
        }
    }
}
