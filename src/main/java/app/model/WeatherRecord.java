/*
 * Holds one forecast row of numeric weather values plus text labels, and supports averaging rows.
 * To average, start from new WeatherRecord(0), call accumulate once per row, then call average
 * with that row count. It implements Parcelable by writing and reading every field in one fixed
 * order, so writeToParcel and the Parcel constructor must change together. The setters and getters
 * are plain field access, except getHourOfDay, which parses timeLabel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherRecord implements Parcelable {

	/**
	 * Leaves every number at 0 and every string null.
	 */
	public WeatherRecord() {

	}

	/**
	 * Sets every numeric field except dayPart to zero_value. The strings stay null.
	 */
	public WeatherRecord(int zero_value) {
		cloudCover = zero_value;
		fog = zero_value;
		dewPoint = zero_value;
		groundTemperature = zero_value;
		humidity = zero_value;
		pressure = zero_value;
		precipitation = zero_value;
		precipitationMax = zero_value;
		precipitationChance = zero_value;
		feelsLike = zero_value;
		stormLevel = zero_value;
		temperature = zero_value;
		visibility = zero_value;
		windSpeed = zero_value;
		windDirection = zero_value;
		windGust = zero_value;
		alertCount = zero_value;
	}

	public void setCloudCover(int value) {
		cloudCover = value;
	}

	public void setDewPoint(double value) {
		dewPoint = value;
	}

	public void setFog(int value) {
		fog = value;
	}

	public void setGroundTemperature(double value) {
		groundTemperature = value;
	}

	public void setHumidity(double value) {
		humidity = value;
	}

	public void setDayLabel(String day) {
		dayLabel = day;
	}

	public void setTimeLabel(String time) {
		timeLabel = time;
	}

	public void setDayPart(int dayPart) {
		this.dayPart = dayPart;
	}

	public void setPressure(double pressure) {
		this.pressure = pressure;
	}

	public void setPrecipitation(double precipitation) {
		this.precipitation = precipitation;
	}

	public void setPrecipitationMax(double precipitationMax) {
		this.precipitationMax = precipitationMax;
	}

	public void setPrecipitationChance(int value) {
		precipitationChance = value;
	}

	public void setFeelsLike(double feelsLike) {
		this.feelsLike = feelsLike;
	}

	public void setStormLevel(int stormLevel) {
		this.stormLevel = stormLevel;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void setVisibility(double visibility) {
		this.visibility = visibility;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setWindDirection(int windDirection) {
		this.windDirection = windDirection;
	}

	public void setWindGust(double windGust) {
		this.windGust = windGust;
	}

	/**
	 * Adds only the numeric fields. sunrise, sunset, the labels and dayPart keep this
	 * record's values.
	 */
	public void accumulate(WeatherRecord record) {
		// record must be non-null. Averaging is correct only if the divisor later passed to
		// average counts every row summed here, plus this record itself if it started with real
		// values rather than zeros.
		cloudCover += record.getCloudCover();
		fog += record.getFog();
		humidity += record.getHumidity();
		pressure += record.getPressure();
		precipitation += record.getPrecipitation();
		stormLevel += record.getStormLevel();
		temperature += record.getTemperature();
		feelsLike += record.getFeelsLike();
		windSpeed += record.getWindSpeed();
		windGust += record.getWindGust();
		visibility += record.getVisibility();
		dewPoint += record.getDewPoint();
		groundTemperature += record.getGroundTemperature();
		windDirection += record.getWindDirection();
		precipitationMax += record.getPrecipitationMax();
		precipitationChance += record.getPrecipitationChance();
		alertCount += record.getAlertCount();
	}

	/**
	 * divisor 0 throws ArithmeticException at the first integer division. cloudCover and fog
	 * are truncated.
	 */
	public void average(int divisor) {
		cloudCover = cloudCover / divisor;
		fog = fog / divisor;
		// Doubles keep one decimal, precipitation two and visibility three. Example: humidity
		// sum 43.1 over 3 is 14.366…, which gives 14.4.
		humidity = Math.round(humidity / divisor * 10) / 10.0;
		pressure = Math.round(pressure / divisor * 10) / 10.0;
		precipitation = Math.round(precipitation / divisor * 100) / 100.0;
		// stormLevel, windDirection, precipitationChance and alertCount are rounded to one decimal
		// and then integer-divided by 10, which truncates. For example, stormLevel 5 over 3 gives
		// round(16.67) = 17, and 17 / 10 = 1.
		stormLevel = (int) Math.round(stormLevel / (double) divisor * 10) / 10;
		temperature = Math.round(temperature / divisor * 10) / 10.0;
		feelsLike = Math.round(feelsLike / divisor * 10) / 10.0;
		windSpeed = Math.round(windSpeed / divisor * 10) / 10.0;
		windGust = Math.round(windGust / divisor * 10) / 10.0;
		visibility = Math.round(visibility / divisor * 1000) / 1000.0;
		dewPoint = Math.round(dewPoint / divisor * 10) / 10.0;
		groundTemperature = Math.round(groundTemperature / divisor * 10) / 10.0;
		windDirection = (int) Math.round(windDirection / (double) divisor * 10) / 10;
		precipitationMax = Math.round(precipitationMax / divisor * 10) / 10.0;
		precipitationChance = (int) Math.round(precipitationChance / (double) divisor * 10) / 10;
		alertCount = (int) Math.round(alertCount / (double) divisor * 10) / 10;
	}

	public int getCloudCover() {
		return cloudCover;
	}

	public double getDewPoint() {
		return dewPoint;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	public int getFog() {
		return fog;
	}

	public double getGroundTemperature() {
		return groundTemperature;
	}

	public double getHumidity() {
		return humidity;
	}

	public String getDayLabel() {
		return dayLabel;
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	/**
	 * Parses the text before the first ':' in timeLabel, e.g. "07:00" gives 7. A null timeLabel
	 * throws NullPointerException, and a non-numeric prefix throws NumberFormatException.
	 */
	public int getHourOfDay() {
		return Integer.parseInt(timeLabel.split(":")[0]);
	}

	public int getDayPart() {
		return dayPart;
	}

	public double getPressure() {
		return pressure;
	}

	public double getPrecipitation() {
		return precipitation;
	}

	public double getPrecipitationMax() {
		return precipitationMax;
	}

	public int getPrecipitationChance() {
		return precipitationChance;
	}

	public int getAlertCount() {
		return alertCount;
	}

	public double getFeelsLike() {
		return feelsLike;
	}

	public int getStormLevel() {
		return stormLevel;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public double getTemperature() {
		return temperature;
	}

	public double getVisibility() {
		return visibility;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public int getWindDirection() {
		return windDirection;
	}

	public double getWindGust() {
		return windGust;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries no field names, so this write order must match the read order in the
		// Parcel constructor exactly. A mismatch shifts every later value.
		dest.writeInt(cloudCover);
		dest.writeInt(fog);
		dest.writeDouble(humidity);
		dest.writeDouble(pressure);
		dest.writeDouble(precipitation);
		dest.writeInt(stormLevel);
		dest.writeDouble(temperature);
		dest.writeDouble(feelsLike);
		dest.writeDouble(windSpeed);
		dest.writeDouble(windGust);
		dest.writeDouble(visibility);
		dest.writeDouble(dewPoint);
		dest.writeDouble(groundTemperature);
		dest.writeInt(windDirection);
		dest.writeDouble(precipitationMax);
		dest.writeInt(precipitationChance);
		dest.writeInt(alertCount);
		dest.writeString(sunrise);
		dest.writeString(sunset);
		dest.writeString(timeLabel);
		dest.writeString(dayLabel);
		dest.writeInt(dayPart);
	}

	protected WeatherRecord(Parcel in) {
		// Reads the fields in the same order that writeToParcel writes them.
		cloudCover = in.readInt();
		fog = in.readInt();
		humidity = in.readDouble();
		pressure = in.readDouble();
		precipitation = in.readDouble();
		stormLevel = in.readInt();
		temperature = in.readDouble();
		feelsLike = in.readDouble();
		windSpeed = in.readDouble();
		windGust = in.readDouble();
		visibility = in.readDouble();
		dewPoint = in.readDouble();
		groundTemperature = in.readDouble();
		windDirection = in.readInt();
		precipitationMax = in.readDouble();
		precipitationChance = in.readInt();
		alertCount = in.readInt();
		sunrise = in.readString();
		sunset = in.readString();
		timeLabel = in.readString();
		dayLabel = in.readString();
		dayPart = in.readInt();
	}

	/**
	 * Android's Parcelable mechanism uses this static CREATOR to rebuild records and record arrays
	 * from a Parcel.
	 */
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

	private int cloudCover;
	private int fog;
	private double humidity;
	private double pressure;
	private double precipitation;
	private int stormLevel;
	private double temperature;
	private double feelsLike;
	private double windSpeed;
	private double windGust;
	private double visibility;
	private double dewPoint;
	private double groundTemperature;
	private int windDirection;
	private double precipitationMax;
	private int precipitationChance;
	/**
	 * alertCount has no setter. It changes only through the zero_value constructor, accumulate,
	 * average and the Parcel constructor.
	 */
	private int alertCount;

	private String sunrise;
	private String sunset;
	private String timeLabel;
	private String dayLabel;
	/**
	 * dayPart is not touched by the zero_value constructor, accumulate or average. It is set only
	 * by setDayPart or read from a Parcel.
	 */
	private int dayPart;
}
