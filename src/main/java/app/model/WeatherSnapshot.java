/*
 * Gathers one reader per forecast parameter from a ModelDb for a single location, together with
 * sun and moon times and the model timestamps. The constructor builds all of this at once.
 * loadHourlyForecast and scheduleUpdate are separate later steps that use the stored latitude,
 * longitude, point coordinates and modelUpdateTimestamp. The fields are public and mutable, and
 * WeatherAlertChecker reads modelUpdateTimestamp and the rainfall, storm and wind series from
 * here.
 */
package app.model;

import android.app.Application;

import app.city.AstroTimes;
import app.model2.ModelDb;
import talmerel.MeteogramDownloader;
import talmerel.HourlyForecastLoader;

import java.util.List;

public class WeatherSnapshot {
	/**
	 * Each ModelDb getter feeds one reader. The readers shown here only keep the parameter and
	 * compute a value on each valueAt call.
	 */
	public WeatherSnapshot(ModelDb modelDb, double latitude, double longitude) {
		temperature = new TemperatureReader(modelDb.getAirTemperaturePoint());
		rainfallHistory = new RainfallHistory(modelDb.getPrecipitationTotalAverage());
		humidity = new HumidityReader(modelDb.getRelativeHumidityAverage());
		stormHistory = new StormHistory(modelDb.getStormStrengthMax());
		pressure = new PressureReader(modelDb.getSeaLevelPressureAverage());
		windHistory = new WindHistory(modelDb.getWind10SpeedPoint());
		windGust = new WindGustReader(modelDb.getWindGustMax());
		visibility = new VisibilityReader(modelDb.getVisibilityMin());
		cloudCover = new CloudCoverReader(modelDb.getCloudTotalAverage());
		fog = new FogReader(modelDb.getFogMax());
		feelsLike = new FeelsLikeReader(modelDb.getWindChillPoint());
		dewPoint = new DewPointReader(modelDb.getDewPointTemperaturePoint());
		groundTemperature = new GroundTemperatureReader(modelDb.getGroundTemperaturePoint());
		windDirection = new WindDirectionReader(modelDb.getWind10AngleDegreesPoint());
		precipitationMax = new PrecipitationMaxReader(modelDb.getPrecipitationTotalMax());
		precipitationChance = new PrecipitationChanceReader(modelDb.getPrecipitationTotalProbabilityPoint());
		precipitationType = new PrecipitationTypeReader(modelDb.getPrecipitationTotalTypeMax());

		// Sun and moon times are computed from the constructor coordinates, not from the meteogram
		// point's own coordinates read below.
		sunTimes = AstroTimes.getSunTimes(latitude, longitude);
		moonTimes = AstroTimes.getMoonTimes(latitude, longitude);
		// Unlike the sun and moon times, moon illumination is computed without coordinates.
		moonIlluminationPercent = AstroTimes.getMoonIlluminationPercent();

		firstTimestamp = modelDb.getModelFirstTimestamp();
		// WeatherAlertChecker treats this timestamp as hour zero of its hourly series.
		modelUpdateTimestamp = modelDb.getModelUpdateTimestamp();
		this.latitude = latitude;
		this.longitude = longitude;
		// The point's grid coordinates come from the meteogram point rather than the constructor
		// arguments. Only these are handed to MeteogramDownloader in scheduleUpdate.
		pointX = String.valueOf(modelDb.getCalbevex().getX());
		pointY = String.valueOf(modelDb.getCalbevex().getY());
	}

	public void loadHourlyForecast() {
		// Replaces hourlyForecast. Until this method is called, the field stays null.
		hourlyForecast = HourlyForecastLoader.getHourlyForecast(latitude, longitude);
	}

	/**
	 * Passes the meteogram point's coordinates and modelUpdateTimestamp to a new
	 * MeteogramDownloader. This object keeps no reference to it.
	 */
	public void scheduleUpdate(Application application) {
		new MeteogramDownloader(application, pointX, pointY, modelUpdateTimestamp);
	}

	/**
	 * This field is null until loadHourlyForecast runs.
	 */
	public List hourlyForecast;
	public TemperatureReader temperature;
	public RainfallHistory rainfallHistory;
	public HumidityReader humidity;
	public StormHistory stormHistory;
	public PressureReader pressure;
	public WindHistory windHistory;
	public WindGustReader windGust;
	public VisibilityReader visibility;
	public CloudCoverReader cloudCover;
	public FogReader fog;
	public FeelsLikeReader feelsLike;
	public DewPointReader dewPoint;
	public GroundTemperatureReader groundTemperature;
	public WindDirectionReader windDirection;
	public PrecipitationMaxReader precipitationMax;
	public PrecipitationChanceReader precipitationChance;
	public PrecipitationTypeReader precipitationType;

	public String[] sunTimes;
	public String[] moonTimes;

	public int moonIlluminationPercent;

	public long firstTimestamp;
	public long modelUpdateTimestamp;

	public double latitude;
	public double longitude;
	public String pointX;
	public String pointY;
}
