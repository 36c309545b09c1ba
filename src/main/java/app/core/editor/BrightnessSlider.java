package app.core.editor;

import javafx.scene.control.Slider;

/**
 * A slider with a step and two colours, telling one listener (new value, previous value).
 */
public class BrightnessSlider extends Slider {

	/** Told the new and the previous value. */
	@FunctionalInterface
	public interface SliderListener {
		void changed(double value, double previous);
	}

	private SliderListener listener;
	private double step = 1;

	public BrightnessSlider() {
		this(0, 100, 1, 50);
	}

	public BrightnessSlider(int min, int max, int step, int value) {
		super(min, max, value);
		setStep(step);
		valueProperty().addListener((obs, oldValue, newValue) -> {
			double v = newValue.doubleValue();
			if (this.step > 0) {
				double snapped = getMin() + Math.round((v - getMin()) / this.step) * this.step;
				if (snapped != v) {
					setValue(snapped);
					return;
				}
			}
			if (listener != null) {
				listener.changed(v, oldValue.doubleValue());
			}
		});
	}

	public final void setStep(double step) {
		this.step = step;
		if (step > 0) {
			setBlockIncrement(step);
		}
	}

	public final void setTickUnit(int unit) {
		setMajorTickUnit(unit);
	}

	public final void setColors(String track, String thumb) {
		setStyle("-fx-control-inner-background: " + track + ";-fx-accent: " + thumb + ";");
	}

	public final void setCurrentValue(double value) {
		setValue(value);
	}

	public final void setListener(SliderListener listener) {
		this.listener = listener;
	}

	public final void setOnValueChanged(SliderListener listener) {
		setListener(listener);
	}

	public final void setChangeListener(SliderListener listener) {
		setListener(listener);
	}

	public final void setOnChange(SliderListener listener) {
		setListener(listener);
	}
}
