package app.model;

import android.app.Application;

import app.city.AstroTimes;
import app.model2.ModelDb;
import talmerel.MeteogramDownloader;
import talmerel.HourlyForecastLoader;

import java.util.List;

/**
 * Holds one model run's per-parameter readers, sun times and location. Every field is public and
 * set once in the constructor, except hourlyForecast.
 */
public class WeatherSnapshot {
	public WeatherSnapshot(ModelDb modelDb, double latitude, double longitude) {
		gustSpeed = new GustSpeedReader(modelDb.getAirTemperaturePoint());
		rainfallHistory = new RainfallHistory(modelDb.getPrecipitationTotalAverage());
		pressure = new PressureReader(modelDb.getRelativeHumidityAverage());
		stormHistory = new StormHistory(modelDb.getStormStrengthMax());
		rainfall = new RainfallReader(modelDb.getSeaLevelPressureAverage());
		windHistory = new WindHistory(modelDb.getWind10SpeedPoint());
		solarRadiation = new SolarRadiationReader(modelDb.getWindGustMax());
		snowfall = new SnowfallReader(modelDb.getVisibilityMin());
		humidity = new HumidityReader(modelDb.getCloudTotalAverage());
		cloudCover = new CloudCoverReader(modelDb.getFogMax());
		feelsLike = new FeelsLikeReader(modelDb.getWindChillPoint());
		temperature = new TemperatureReader(modelDb.getDewPointTemperaturePoint());
		dewPoint = new DewPointReader(modelDb.getGroundTemperaturePoint());
		windDirection = new WindDirectionReader(modelDb.getWind10AngleDegreesPoint());
		uvIndex = new UvIndexReader(modelDb.getPrecipitationTotalMax());
		ceiling = new CeilingReader(modelDb.getPrecipitationTotalProbabilityPoint());
		visibility = new VisibilityReader(modelDb.getPrecipitationTotalTypeMax());

		// Sun times are computed from the constructor coordinates, not from the meteogram point's own
		// coordinates read below.
		dayNames = AstroTimes.getSunriseTimes(latitude, longitude);
		dateNames = AstroTimes.getSunsetTimes(latitude, longitude);
		timeZoneOffset = AstroTimes.getMoonIlluminationPercent();

		updatedAt = modelDb.getModelFirstTimestamp();
		startTime = modelDb.getModelUpdateTimestamp();
		this.latitude = latitude;
		this.longitude = longitude;
		// The text coordinates come from the meteogram point rather than the constructor arguments. Only
		// these are handed to MeteogramDownloader in scheduleUpdate.
		latitudeText = String.valueOf(modelDb.getCalbevex().getX());
		longitudeText = String.valueOf(modelDb.getCalbevex().getY());
	}

	/**
	 * hourlyForecast stays null until this runs. It uses the constructor coordinates.
	 */
	public void loadHourlyForecast() {
		hourlyForecast = HourlyForecastLoader.getHourlyForecast(latitude, longitude);
	}

	/**
	 * Passes the meteogram point's coordinate text and startTime to a new MeteogramDownloader. This object
	 * keeps no reference to it.
	 */
	public void scheduleUpdate(Application application) {
		new MeteogramDownloader(application, latitudeText, longitudeText, startTime);
	}

	public List hourlyForecast;
	public GustSpeedReader gustSpeed;
	public RainfallHistory rainfallHistory;
	public PressureReader pressure;
	public StormHistory stormHistory;
	public RainfallReader rainfall;
	public WindHistory windHistory;
	public SolarRadiationReader solarRadiation;
	public SnowfallReader snowfall;
	public HumidityReader humidity;
	public CloudCoverReader cloudCover;
	public FeelsLikeReader feelsLike;
	public TemperatureReader temperature;
	public DewPointReader dewPoint;
	public WindDirectionReader windDirection;
	public UvIndexReader uvIndex;
	public CeilingReader ceiling;
	public VisibilityReader visibility;

	public String[] dayNames;
	public String[] dateNames;

	public int timeZoneOffset;

	public long updatedAt;
	public long startTime;

	public double latitude;
	public double longitude;
	public String latitudeText;
	public String longitudeText;
}
