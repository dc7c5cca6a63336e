/*
 * Maps a temperature to a drawable resource id. The value is first brought to a whole number, and
 * each whole number from -130 to 130 then selects its own drawable, while anything outside that
 * range gets the default drawable. The number in each drawable name equals the whole temperature
 * without its sign, and the suffix tells the sign apart: zero and below use names ending in _lc,
 * and values above zero use names ending in _hc. The class has one static method and keeps no
 * state.
 */
package app.weather;

import pl.telvonix.icm.pogoda.R;

/**
 * Only a static method is declared, so the class is used through its name and never needs an
 * instance.
 */
public abstract class WeatherIcons {

	/**
	 * Every path returns an int from R.drawable and none throws, so callers always get an id they
	 * can use.
	 */
	public static int iconForTemperature(double temp) {
		// Math.round returns a long for the value scaled by ten, which is cast to int; integer
		// division by 10 then truncates toward zero. For example, 23.46 gives 234.6, which rounds
		// to 235 and becomes 23; 29.96 gives 300 and becomes 30; -1.96 gives -19.6, which rounds
		// to -20 and becomes -2; -0.7 gives -7, which becomes 0, not -1, because the division
		// truncates toward zero instead of flooring. A NaN input rounds to 0 and so selects the
		// zero drawable.
		int temp_int = (int) Math.round(temp * 10) / 10;
		// The branches compare against distinct whole numbers in ascending order, so at most one
		// of them matches. Values such as 131 or -131 reach the final else and get
		// temperature_default. R.drawable ids are generated from the project's resource files, so
		// a new branch only compiles once a drawable of that name exists.
		if (temp_int == -130) { return R.drawable.i130_lc; }
		else if (temp_int == -129) { return R.drawable.i129_lc; }
		else if (temp_int == -128) { return R.drawable.i128_lc; }
		else if (temp_int == -127) { return R.drawable.i127_lc; }
		else if (temp_int == -126) { return R.drawable.i126_lc; }
		else if (temp_int == -125) { return R.drawable.i125_lc; }
		else if (temp_int == -124) { return R.drawable.i124_lc; }
		else if (temp_int == -123) { return R.drawable.i123_lc; }
		else if (temp_int == -122) { return R.drawable.i122_lc; }
		else if (temp_int == -121) { return R.drawable.i121_lc; }
		else if (temp_int == -120) { return R.drawable.i120_lc; }
		else if (temp_int == -119) { return R.drawable.i119_lc; }
		else if (temp_int == -118) { return R.drawable.i118_lc; }
		else if (temp_int == -117) { return R.drawable.i117_lc; }
		else if (temp_int == -116) { return R.drawable.i116_lc; }
		else if (temp_int == -115) { return R.drawable.i115_lc; }
		else if (temp_int == -114) { return R.drawable.i114_lc; }
		else if (temp_int == -113) { return R.drawable.i113_lc; }
		else if (temp_int == -112) { return R.drawable.i112_lc; }
		else if (temp_int == -111) { return R.drawable.i111_lc; }
		else if (temp_int == -110) { return R.drawable.i110_lc; }
		else if (temp_int == -109) { return R.drawable.i109_lc; }
		else if (temp_int == -108) { return R.drawable.i108_lc; }
		else if (temp_int == -107) { return R.drawable.i107_lc; }
		else if (temp_int == -106) { return R.drawable.i106_lc; }
		else if (temp_int == -105) { return R.drawable.i105_lc; }
		else if (temp_int == -104) { return R.drawable.i104_lc; }
		else if (temp_int == -103) { return R.drawable.i103_lc; }
		else if (temp_int == -102) { return R.drawable.i102_lc; }
		else if (temp_int == -101) { return R.drawable.i101_lc; }
		else if (temp_int == -100) { return R.drawable.i100_lc; }
		else if (temp_int == -99) { return R.drawable.i99_lc; }
		else if (temp_int == -98) { return R.drawable.i98_lc; }
		else if (temp_int == -97) { return R.drawable.i97_lc; }
		else if (temp_int == -96) { return R.drawable.i96_lc; }
		else if (temp_int == -95) { return R.drawable.i95_lc; }
		else if (temp_int == -94) { return R.drawable.i94_lc; }
		else if (temp_int == -93) { return R.drawable.i93_lc; }
		else if (temp_int == -92) { return R.drawable.i92_lc; }
		else if (temp_int == -91) { return R.drawable.i91_lc; }
		else if (temp_int == -90) { return R.drawable.i90_lc; }
		else if (temp_int == -89) { return R.drawable.i89_lc; }
		else if (temp_int == -88) { return R.drawable.i88_lc; }
		else if (temp_int == -87) { return R.drawable.i87_lc; }
		else if (temp_int == -86) { return R.drawable.i86_lc; }
		else if (temp_int == -85) { return R.drawable.i85_lc; }
		else if (temp_int == -84) { return R.drawable.i84_lc; }
		else if (temp_int == -83) { return R.drawable.i83_lc; }
		else if (temp_int == -82) { return R.drawable.i82_lc; }
		else if (temp_int == -81) { return R.drawable.i81_lc; }
		else if (temp_int == -80) { return R.drawable.i80_lc; }
		else if (temp_int == -79) { return R.drawable.i79_lc; }
		else if (temp_int == -78) { return R.drawable.i78_lc; }
		else if (temp_int == -77) { return R.drawable.i77_lc; }
		else if (temp_int == -76) { return R.drawable.i76_lc; }
		else if (temp_int == -75) { return R.drawable.i75_lc; }
		else if (temp_int == -74) { return R.drawable.i74_lc; }
		else if (temp_int == -73) { return R.drawable.i73_lc; }
		else if (temp_int == -72) { return R.drawable.i72_lc; }
		else if (temp_int == -71) { return R.drawable.i71_lc; }
		else if (temp_int == -70) { return R.drawable.i70_lc; }
		else if (temp_int == -69) { return R.drawable.i69_lc; }
		else if (temp_int == -68) { return R.drawable.i68_lc; }
		else if (temp_int == -67) { return R.drawable.i67_lc; }
		else if (temp_int == -66) { return R.drawable.i66_lc; }
		else if (temp_int == -65) { return R.drawable.i65_lc; }
		else if (temp_int == -64) { return R.drawable.i64_lc; }
		else if (temp_int == -63) { return R.drawable.i63_lc; }
		else if (temp_int == -62) { return R.drawable.i62_lc; }
		else if (temp_int == -61) { return R.drawable.i61_lc; }
		else if (temp_int == -60) { return R.drawable.i60_lc; }
		else if (temp_int == -59) { return R.drawable.i59_lc; }
		else if (temp_int == -58) { return R.drawable.i58_lc; }
		else if (temp_int == -57) { return R.drawable.i57_lc; }
		else if (temp_int == -56) { return R.drawable.i56_lc; }
		else if (temp_int == -55) { return R.drawable.i55_lc; }
		else if (temp_int == -54) { return R.drawable.i54_lc; }
		else if (temp_int == -53) { return R.drawable.i53_lc; }
		else if (temp_int == -52) { return R.drawable.i52_lc; }
		else if (temp_int == -51) { return R.drawable.i51_lc; }
		else if (temp_int == -50) { return R.drawable.i50_lc; }
		else if (temp_int == -49) { return R.drawable.i49_lc; }
		else if (temp_int == -48) { return R.drawable.i48_lc; }
		else if (temp_int == -47) { return R.drawable.i47_lc; }
		else if (temp_int == -46) { return R.drawable.i46_lc; }
		else if (temp_int == -45) { return R.drawable.i45_lc; }
		else if (temp_int == -44) { return R.drawable.i44_lc; }
		else if (temp_int == -43) { return R.drawable.i43_lc; }
		else if (temp_int == -42) { return R.drawable.i42_lc; }
		else if (temp_int == -41) { return R.drawable.i41_lc; }
		else if (temp_int == -40) { return R.drawable.i40_lc; }
		else if (temp_int == -39) { return R.drawable.i39_lc; }
		else if (temp_int == -38) { return R.drawable.i38_lc; }
		else if (temp_int == -37) { return R.drawable.i37_lc; }
		else if (temp_int == -36) { return R.drawable.i36_lc; }
		else if (temp_int == -35) { return R.drawable.i35_lc; }
		else if (temp_int == -34) { return R.drawable.i34_lc; }
		else if (temp_int == -33) { return R.drawable.i33_lc; }
		else if (temp_int == -32) { return R.drawable.i32_lc; }
		else if (temp_int == -31) { return R.drawable.i31_lc; }
		else if (temp_int == -30) { return R.drawable.i30_lc; }
		else if (temp_int == -29) { return R.drawable.i29_lc; }
		else if (temp_int == -28) { return R.drawable.i28_lc; }
		else if (temp_int == -27) { return R.drawable.i27_lc; }
		else if (temp_int == -26) { return R.drawable.i26_lc; }
		else if (temp_int == -25) { return R.drawable.i25_lc; }
		else if (temp_int == -24) { return R.drawable.i24_lc; }
		else if (temp_int == -23) { return R.drawable.i23_lc; }
		else if (temp_int == -22) { return R.drawable.i22_lc; }
		else if (temp_int == -21) { return R.drawable.i21_lc; }
		else if (temp_int == -20) { return R.drawable.i20_lc; }
		else if (temp_int == -19) { return R.drawable.i19_lc; }
		else if (temp_int == -18) { return R.drawable.i18_lc; }
		else if (temp_int == -17) { return R.drawable.i17_lc; }
		else if (temp_int == -16) { return R.drawable.i16_lc; }
		else if (temp_int == -15) { return R.drawable.i15_lc; }
		else if (temp_int == -14) { return R.drawable.i14_lc; }
		else if (temp_int == -13) { return R.drawable.i13_lc; }
		else if (temp_int == -12) { return R.drawable.i12_lc; }
		else if (temp_int == -11) { return R.drawable.i11_lc; }
		else if (temp_int == -10) { return R.drawable.i10_lc; }
		else if (temp_int == -9) { return R.drawable.i9_lc; }
		else if (temp_int == -8) { return R.drawable.i8_lc; }
		else if (temp_int == -7) { return R.drawable.i7_lc; }
		else if (temp_int == -6) { return R.drawable.i6_lc; }
		else if (temp_int == -5) { return R.drawable.i5_lc; }
		else if (temp_int == -4) { return R.drawable.i4_lc; }
		else if (temp_int == -3) { return R.drawable.i3_lc; }
		else if (temp_int == -2) { return R.drawable.i2_lc; }
		else if (temp_int == -1) { return R.drawable.i1_lc; }
		else if (temp_int == 0) { return R.drawable.i0_lc; }
		else if (temp_int == 1) { return R.drawable.i1_hc; }
		else if (temp_int == 2) { return R.drawable.i2_hc; }
		else if (temp_int == 3) { return R.drawable.i3_hc; }
		else if (temp_int == 4) { return R.drawable.i4_hc; }
		else if (temp_int == 5) { return R.drawable.i5_hc; }
		else if (temp_int == 6) { return R.drawable.i6_hc; }
		else if (temp_int == 7) { return R.drawable.i7_hc; }
		else if (temp_int == 8) { return R.drawable.i8_hc; }
		else if (temp_int == 9) { return R.drawable.i9_hc; }
		else if (temp_int == 10) { return R.drawable.i10_hc; }
		else if (temp_int == 11) { return R.drawable.i11_hc; }
		else if (temp_int == 12) { return R.drawable.i12_hc; }
		else if (temp_int == 13) { return R.drawable.i13_hc; }
		else if (temp_int == 14) { return R.drawable.i14_hc; }
		else if (temp_int == 15) { return R.drawable.i15_hc; }
		else if (temp_int == 16) { return R.drawable.i16_hc; }
		else if (temp_int == 17) { return R.drawable.i17_hc; }
		else if (temp_int == 18) { return R.drawable.i18_hc; }
		else if (temp_int == 19) { return R.drawable.i19_hc; }
		else if (temp_int == 20) { return R.drawable.i20_hc; }
		else if (temp_int == 21) { return R.drawable.i21_hc; }
		else if (temp_int == 22) { return R.drawable.i22_hc; }
		else if (temp_int == 23) { return R.drawable.i23_hc; }
		else if (temp_int == 24) { return R.drawable.i24_hc; }
		else if (temp_int == 25) { return R.drawable.i25_hc; }
		else if (temp_int == 26) { return R.drawable.i26_hc; }
		else if (temp_int == 27) { return R.drawable.i27_hc; }
		else if (temp_int == 28) { return R.drawable.i28_hc; }
		else if (temp_int == 29) { return R.drawable.i29_hc; }
		else if (temp_int == 30) { return R.drawable.i30_hc; }
		else if (temp_int == 31) { return R.drawable.i31_hc; }
		else if (temp_int == 32) { return R.drawable.i32_hc; }
		else if (temp_int == 33) { return R.drawable.i33_hc; }
		else if (temp_int == 34) { return R.drawable.i34_hc; }
		else if (temp_int == 35) { return R.drawable.i35_hc; }
		else if (temp_int == 36) { return R.drawable.i36_hc; }
		else if (temp_int == 37) { return R.drawable.i37_hc; }
		else if (temp_int == 38) { return R.drawable.i38_hc; }
		else if (temp_int == 39) { return R.drawable.i39_hc; }
		else if (temp_int == 40) { return R.drawable.i40_hc; }
		else if (temp_int == 41) { return R.drawable.i41_hc; }
		else if (temp_int == 42) { return R.drawable.i42_hc; }
		else if (temp_int == 43) { return R.drawable.i43_hc; }
		else if (temp_int == 44) { return R.drawable.i44_hc; }
		else if (temp_int == 45) { return R.drawable.i45_hc; }
		else if (temp_int == 46) { return R.drawable.i46_hc; }
		else if (temp_int == 47) { return R.drawable.i47_hc; }
		else if (temp_int == 48) { return R.drawable.i48_hc; }
		else if (temp_int == 49) { return R.drawable.i49_hc; }
		else if (temp_int == 50) { return R.drawable.i50_hc; }
		else if (temp_int == 51) { return R.drawable.i51_hc; }
		else if (temp_int == 52) { return R.drawable.i52_hc; }
		else if (temp_int == 53) { return R.drawable.i53_hc; }
		else if (temp_int == 54) { return R.drawable.i54_hc; }
		else if (temp_int == 55) { return R.drawable.i55_hc; }
		else if (temp_int == 56) { return R.drawable.i56_hc; }
		else if (temp_int == 57) { return R.drawable.i57_hc; }
		else if (temp_int == 58) { return R.drawable.i58_hc; }
		else if (temp_int == 59) { return R.drawable.i59_hc; }
		else if (temp_int == 60) { return R.drawable.i60_hc; }
		else if (temp_int == 61) { return R.drawable.i61_hc; }
		else if (temp_int == 62) { return R.drawable.i62_hc; }
		else if (temp_int == 63) { return R.drawable.i63_hc; }
		else if (temp_int == 64) { return R.drawable.i64_hc; }
		else if (temp_int == 65) { return R.drawable.i65_hc; }
		else if (temp_int == 66) { return R.drawable.i66_hc; }
		else if (temp_int == 67) { return R.drawable.i67_hc; }
		else if (temp_int == 68) { return R.drawable.i68_hc; }
		else if (temp_int == 69) { return R.drawable.i69_hc; }
		else if (temp_int == 70) { return R.drawable.i70_hc; }
		else if (temp_int == 71) { return R.drawable.i71_hc; }
		else if (temp_int == 72) { return R.drawable.i72_hc; }
		else if (temp_int == 73) { return R.drawable.i73_hc; }
		else if (temp_int == 74) { return R.drawable.i74_hc; }
		else if (temp_int == 75) { return R.drawable.i75_hc; }
		else if (temp_int == 76) { return R.drawable.i76_hc; }
		else if (temp_int == 77) { return R.drawable.i77_hc; }
		else if (temp_int == 78) { return R.drawable.i78_hc; }
		else if (temp_int == 79) { return R.drawable.i79_hc; }
		else if (temp_int == 80) { return R.drawable.i80_hc; }
		else if (temp_int == 81) { return R.drawable.i81_hc; }
		else if (temp_int == 82) { return R.drawable.i82_hc; }
		else if (temp_int == 83) { return R.drawable.i83_hc; }
		else if (temp_int == 84) { return R.drawable.i84_hc; }
		else if (temp_int == 85) { return R.drawable.i85_hc; }
		else if (temp_int == 86) { return R.drawable.i86_hc; }
		else if (temp_int == 87) { return R.drawable.i87_hc; }
		else if (temp_int == 88) { return R.drawable.i88_hc; }
		else if (temp_int == 89) { return R.drawable.i89_hc; }
		else if (temp_int == 90) { return R.drawable.i90_hc; }
		else if (temp_int == 91) { return R.drawable.i91_hc; }
		else if (temp_int == 92) { return R.drawable.i92_hc; }
		else if (temp_int == 93) { return R.drawable.i93_hc; }
		else if (temp_int == 94) { return R.drawable.i94_hc; }
		else if (temp_int == 95) { return R.drawable.i95_hc; }
		else if (temp_int == 96) { return R.drawable.i96_hc; }
		else if (temp_int == 97) { return R.drawable.i97_hc; }
		else if (temp_int == 98) { return R.drawable.i98_hc; }
		else if (temp_int == 99) { return R.drawable.i99_hc; }
		else if (temp_int == 100) { return R.drawable.i100_hc; }
		else if (temp_int == 101) { return R.drawable.i101_hc; }
		else if (temp_int == 102) { return R.drawable.i102_hc; }
		else if (temp_int == 103) { return R.drawable.i103_hc; }
		else if (temp_int == 104) { return R.drawable.i104_hc; }
		else if (temp_int == 105) { return R.drawable.i105_hc; }
		else if (temp_int == 106) { return R.drawable.i106_hc; }
		else if (temp_int == 107) { return R.drawable.i107_hc; }
		else if (temp_int == 108) { return R.drawable.i108_hc; }
		else if (temp_int == 109) { return R.drawable.i109_hc; }
		else if (temp_int == 110) { return R.drawable.i110_hc; }
		else if (temp_int == 111) { return R.drawable.i111_hc; }
		else if (temp_int == 112) { return R.drawable.i112_hc; }
		else if (temp_int == 113) { return R.drawable.i113_hc; }
		else if (temp_int == 114) { return R.drawable.i114_hc; }
		else if (temp_int == 115) { return R.drawable.i115_hc; }
		else if (temp_int == 116) { return R.drawable.i116_hc; }
		else if (temp_int == 117) { return R.drawable.i117_hc; }
		else if (temp_int == 118) { return R.drawable.i118_hc; }
		else if (temp_int == 119) { return R.drawable.i119_hc; }
		else if (temp_int == 120) { return R.drawable.i120_hc; }
		else if (temp_int == 121) { return R.drawable.i121_hc; }
		else if (temp_int == 122) { return R.drawable.i122_hc; }
		else if (temp_int == 123) { return R.drawable.i123_hc; }
		else if (temp_int == 124) { return R.drawable.i124_hc; }
		else if (temp_int == 125) { return R.drawable.i125_hc; }
		else if (temp_int == 126) { return R.drawable.i126_hc; }
		else if (temp_int == 127) { return R.drawable.i127_hc; }
		else if (temp_int == 128) { return R.drawable.i128_hc; }
		else if (temp_int == 129) { return R.drawable.i129_hc; }
		else if (temp_int == 130) { return R.drawable.i130_hc; }
		else { return R.drawable.temperature_default; }
	}

}
