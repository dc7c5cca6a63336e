package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is a mutable per-period record. accumulate then average turns several records into their
 * mean. The parcel field order must stay identical in writeToParcel and the Parcel constructor.
 */
public class WeatherRecord implements Parcelable {

	/**
	 * Numeric fields stay 0 and strings stay null.
	 */
	public WeatherRecord() {

	}

	/**
	 * Sets every numeric field except colorLevel to zero_value. The strings stay null.
	 */
	public WeatherRecord(int zero_value) {
		sampleCount = zero_value;
		hours = zero_value;
		rainfall = zero_value;
		snowfall = zero_value;
		temperature = zero_value;
		dewPoint = zero_value;
		pressure = zero_value;
		cloudCover = zero_value;
		stormCount = zero_value;
		feelsLike = zero_value;
		windDirection = zero_value;
		windSpeed = zero_value;
		solarRadiation = zero_value;
		humidity = zero_value;
		visibility = zero_value;
		uvIndex = zero_value;
		alertCount = zero_value;
	}

	public void setSampleCount(int value) {
		sampleCount = value;
	}

	public void setRainfall(double value) {
		rainfall = value;
	}

	public void setHours(int value) {
		hours = value;
	}

	public void setSnowfall(double value) {
		snowfall = value;
	}

	public void setTemperature(double value) {
		temperature = value;
	}

	public void setDayLabel(String day) {
		dayLabel = day;
	}

	public void setTimeLabel(String time) {
		timeLabel = time;
	}

	public void setColorLevel(int colorLevel) {
		this.colorLevel = colorLevel;
	}

	public void setDewPoint(double dewPoint) {
		this.dewPoint = dewPoint;
	}

	public void setPressure(double pressure) {
		this.pressure = pressure;
	}

	public void setCloudCover(double cloudCover) {
		this.cloudCover = cloudCover;
	}

	public void setStormCount(int storms) {
		stormCount = storms;
	}

	public void setFeelsLike(double feelsLike) {
		this.feelsLike = feelsLike;
	}

	public void setWindDirection(int windDirection) {
		this.windDirection = windDirection;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setIconCode(String iconCode) {
		this.iconCode = iconCode;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setSolarRadiation(double solarRadiation) {
		this.solarRadiation = solarRadiation;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setUvIndex(double uvIndex) {
		this.uvIndex = uvIndex;
	}

	/**
	 * Adds only the numeric fields. summary, iconCode, the labels and colorLevel keep this
	 * record's values.
	 */
	public void accumulate(WeatherRecord record) {
		sampleCount += record.getSampleCount();
		hours += record.getHours();
		temperature += record.getTemperature();
		dewPoint += record.getDewPoint();
		pressure += record.getPressure();
		windDirection += record.getWindDirection();
		windSpeed += record.getWindSpeed();
		feelsLike += record.getFeelsLike();
		humidity += record.getHumidity();
		uvIndex += record.getUvIndex();
		solarRadiation += record.getSolarRadiation();
		rainfall += record.getRainfall();
		snowfall += record.getSnowfall();
		visibility += record.getVisibility();
		cloudCover += record.getCloudCover();
		stormCount += record.getStormCount();
		alertCount += record.getAlertCount();
	}

	/**
	 * divisor 0 throws ArithmeticException at the first integer division. sampleCount and hours
	 * are truncated.
	 */
	public void average(int divisor) {
		sampleCount = sampleCount / divisor;
		hours = hours / divisor;
		// Doubles keep one decimal, pressure two and solarRadiation three. Example: temperature
		// sum 43.1 over 3 is 14.366…, which gives 14.4.
		temperature = Math.round(temperature / divisor * 10) / 10.0;
		dewPoint = Math.round(dewPoint / divisor * 10) / 10.0;
		pressure = Math.round(pressure / divisor * 100) / 100.0;
		// For the other int fields the value is rounded to tenths, then integer division truncates
		// it. Example: 725 over 2 is 362.5, then 3625 / 10 gives 362.
		windDirection = (int) Math.round(windDirection / (double) divisor * 10) / 10;
		windSpeed = Math.round(windSpeed / divisor * 10) / 10.0;
		feelsLike = Math.round(feelsLike / divisor * 10) / 10.0;
		humidity = Math.round(humidity / divisor * 10) / 10.0;
		uvIndex = Math.round(uvIndex / divisor * 10) / 10.0;
		solarRadiation = Math.round(solarRadiation / divisor * 1000) / 1000.0;
		rainfall = Math.round(rainfall / divisor * 10) / 10.0;
		snowfall = Math.round(snowfall / divisor * 10) / 10.0;
		visibility = (int) Math.round(visibility / (double) divisor * 10) / 10;
		cloudCover = Math.round(cloudCover / divisor * 10) / 10.0;
		stormCount = (int) Math.round(stormCount / (double) divisor * 10) / 10;
		alertCount = (int) Math.round(alertCount / (double) divisor * 10) / 10;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public double getRainfall() {
		return rainfall;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getHours() {
		return hours;
	}

	public double getSnowfall() {
		return snowfall;
	}

	public double getTemperature() {
		return temperature;
	}

	public String getDayLabel() {
		return dayLabel;
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	/**
	 * timeLabel must begin with digits before ':'. A null label throws NullPointerException, and
	 * non-numeric text throws NumberFormatException.
	 */
	public int getHourOfDay() {
		return Integer.parseInt(timeLabel.split(":")[0]);
	}

	public int getColorLevel() {
		return colorLevel;
	}

	public double getDewPoint() {
		return dewPoint;
	}

	public double getPressure() {
		return pressure;
	}

	public double getCloudCover() {
		return cloudCover;
	}

	public int getStormCount() {
		return stormCount;
	}

	public int getAlertCount() {
		return alertCount;
	}

	public double getFeelsLike() {
		return feelsLike;
	}

	public int getWindDirection() {
		return windDirection;
	}

	public String getSummary() {
		return summary;
	}

	public String getIconCode() {
		return iconCode;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public double getSolarRadiation() {
		return solarRadiation;
	}

	public double getHumidity() {
		return humidity;
	}

	public int getVisibility() {
		return visibility;
	}

	public double getUvIndex() {
		return uvIndex;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sampleCount);
		dest.writeInt(hours);
		dest.writeDouble(temperature);
		dest.writeDouble(dewPoint);
		dest.writeDouble(pressure);
		dest.writeInt(windDirection);
		dest.writeDouble(windSpeed);
		dest.writeDouble(feelsLike);
		dest.writeDouble(humidity);
		dest.writeDouble(uvIndex);
		dest.writeDouble(solarRadiation);
		dest.writeDouble(rainfall);
		dest.writeDouble(snowfall);
		dest.writeInt(visibility);
		dest.writeDouble(cloudCover);
		dest.writeInt(stormCount);
		dest.writeInt(alertCount);
		dest.writeString(summary);
		dest.writeString(iconCode);
		dest.writeString(timeLabel);
		dest.writeString(dayLabel);
		dest.writeInt(colorLevel);
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them.
	 */
	protected WeatherRecord(Parcel in) {
		sampleCount = in.readInt();
		hours = in.readInt();
		temperature = in.readDouble();
		dewPoint = in.readDouble();
		pressure = in.readDouble();
		windDirection = in.readInt();
		windSpeed = in.readDouble();
		feelsLike = in.readDouble();
		humidity = in.readDouble();
		uvIndex = in.readDouble();
		solarRadiation = in.readDouble();
		rainfall = in.readDouble();
		snowfall = in.readDouble();
		visibility = in.readInt();
		cloudCover = in.readDouble();
		stormCount = in.readInt();
		alertCount = in.readInt();
		summary = in.readString();
		iconCode = in.readString();
		timeLabel = in.readString();
		dayLabel = in.readString();
		colorLevel = in.readInt();
	}

	public static final Creator<WeatherRecord> CREATOR = new Creator<WeatherRecord>() {
		@Override
		public WeatherRecord createFromParcel(Parcel in) {
			return new WeatherRecord(in);
		}

		@Override
		public WeatherRecord[] newArray(int size) {
			return new WeatherRecord[size];
		}
	};

	private int sampleCount;
	private int hours;
	private double temperature;
	private double dewPoint;
	private double pressure;
	private int windDirection;
	private double windSpeed;
	private double feelsLike;
	private double humidity;
	private double uvIndex;
	private double solarRadiation;
	private double rainfall;
	private double snowfall;
	private int visibility;
	private double cloudCover;
	private int stormCount;
	private int alertCount;

	private String summary;
	private String iconCode;
	private String timeLabel;
	private String dayLabel;
	private int colorLevel;
}
