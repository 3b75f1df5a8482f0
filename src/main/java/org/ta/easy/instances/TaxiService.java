/*
 * Holds one taxi service's connection data and settings in a process-wide singleton, together with
 * assorted order, map and UI state that several screens share through it. A service is built from
 * a server JSON object, or from a database row holding that JSON, and changeTaxi copies its core
 * fields into the singleton that the rest of the app reads through getInstance. Request URLs are
 * assembled with Uri.Builder from the protocol, address and path fields. Instances are stored as
 * ContentValues that carry the raw JSON, and they are passed between components as Parcelables,
 * where the write order and the read order must match field for field.
 */
package org.ta.easy.instances;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.yandex.mapkit.map.PlacemarkMapObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.fav_adapter.Address;
import org.ta.easy.utils.base.BaseHelper;

/**
 * Управляет информацией о текущем таксопарке
 * и его настройках
 * Класс-одиночка, читает из базы настройки и служебные данные о сервисе
 */
public class TaxiService implements Comparable<TaxiService>, Parcelable {

	/**
	 * Created once with the no-arg constructor, so it starts empty in the isEmpty sense. Switching
	 * services copies fields into it through changeTaxi instead of replacing the reference.
	 */
	private static final TaxiService ourInstance = new TaxiService();

	public static TaxiService getInstance() {
		return ourInstance;
	}

	/**
	 * Copies 11 fields by reference, so _latlng and _form end up shared with newTaxi. _path,
	 * _countryCode, rawJson, _measure, _tariffs, _settings and both top-order lists keep the
	 * singleton's current values, so getJson and getContentValues still reflect the previous
	 * source.
	 */
	public void changeTaxi(TaxiService newTaxi)
	{
		_ip = newTaxi._ip;
		_id = newTaxi._id;
		_name =  newTaxi._name;
		_city = newTaxi._city;
		_country = newTaxi._country;
		_latlng = newTaxi._latlng;
		_currency = newTaxi._currency;
		_cashless_payment = newTaxi._cashless_payment;
		_form = newTaxi._form;
		_phoneFormat = newTaxi._phoneFormat;
		_protocol = newTaxi._protocol;
	}

	private String _protocol = "http://";
	private String _ip = "";
	private String _path = "/taxi/client_app/get_taxi_light.php";
	private int _id = 0;
	private String _countryCode;
	private String _name;
	private String _city = "";
	private String _country = "";
	private String userResponseToken=" ";
	/**
	 * Default map position; the JSON constructor replaces it and falls back to 0.0 for a missing
	 * lat or lng.
	 */
	private LatLng _latlng = new LatLng(46.975484,31.99387);
	private String _phoneFormat;
	private String _currency;
	private boolean _cashless_payment;
	private int _measure = R.string.measure_global;
	private FormStatus _form;
	private TaxiServiceTariffs _tariffs = new TaxiServiceTariffs();
	private List<AddressPush> _topOrders = new ArrayList<>();
	private List<AddressPush> _topOrdersTo = new ArrayList<>();
	private String server_version = "0.0.0";
	private String default_card_name="0";
	private String rawJson;
	private int SizeIdRoute=0;
	private String id_route = "-1";
	private TaxiServiceSettings _settings = new TaxiServiceSettings();
	private final String yandex_key = "YOUR_YANDEX_MAPKIT_API_KEY";
	private String cur_aucomp_text ="";
	Map<Integer, PlacemarkMapObject> listMarker_yandex = new HashMap<>();
	List<ModelPoint> listPlace_yandex = new ArrayList<ModelPoint>() {};
	Map<Integer, PlacemarkMapObject> listMarkerPlace_yandex = new HashMap<>();
	String orderId ="0";
	String ip2 = "";
	String json,json_favorite;
	OrderActivity.ProposePrice mProposePrice;
	Address autoCadress;
	String current_tariff = "";
	/**
	 * brandColor and brandColor2 start as the same colour, one as a parsed int and one as hex
	 * text. Their setters are independent, so the two can diverge.
	 */
	Integer brandColor = Color.parseColor("#05C800");
	String brandColor2 = "#05C800", city_autocompleate = "";
	int current_cartype_tariff;
	double proporse_price = 0;
	boolean isNewOrderActivity=false;
	boolean isCardpayEnable=false;
	boolean isOrderEnd = false;
	int new_dialog_type_pay = 0;
	boolean new_theme = true;
	int autoC_roads =0;
	Context ctx;
	boolean isUpdateMap = true;

	// конструктор класса
	public TaxiService() {
	}

	public String get_UserResponseToken() {
		return userResponseToken;
	}
	public void set_UserResponseToken(String userResponseToken1) {
		userResponseToken = userResponseToken1;
	}

	/**
	 * Packs a three-part dotted version into one number as major*100 + minor*10 + patch. For
	 * example, "1.2.3" gives 100 + 20 + 3 = 123, and the default "0.0.0" gives 0. A version with
	 * fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public int getApi() {
		String[] list=server_version.split("\\.");
		return Integer.parseInt(list[0])*100+Integer.parseInt(list[1])*10+Integer.parseInt(list[2]);
	}
	public void setApi(String version) {
		server_version = version;
	}
	public String getJson() {
		return rawJson;
	}

	public String getCard_default() {
		return default_card_name;
	}
	public void setCard_default(String cardname) {
		default_card_name = cardname;
	}
	public Map<Integer, PlacemarkMapObject> getListMarker_yandex() {
		return listMarker_yandex;
	}
	/**
	 * Each collection setter stores the caller's reference rather than a copy, so later changes
	 * the caller makes are visible here.
	 */
	public void setListMarker_yandex(Map<Integer, PlacemarkMapObject> listMarker_yandex1) {
		listMarker_yandex = listMarker_yandex1;
	}

	public List<ModelPoint> getListPlace_yandex() {
		return listPlace_yandex;
	}
	public void setListPlace_yandex(List<ModelPoint> listPlace) {
		listPlace_yandex = listPlace;
	}
	public void addElementlistPlace_yandex(ModelPoint point) {
		listPlace_yandex.add(point);
	}
	/**
	 * Positional lookup; an id outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public ModelPoint getElementlistPlace_yandex(int id) {
		return listPlace_yandex.get(id);
	}

	public Map<Integer, PlacemarkMapObject> getListMarkerPlace_yandex() {
		return listMarkerPlace_yandex;
	}
	public void setListMarkerPlace_yandex(Map<Integer, PlacemarkMapObject> listMarkerPlace) {
		listMarkerPlace_yandex = listMarkerPlace;
	}
	/**
	 * Key lookup with the int boxed; it returns null when no marker is stored under that id.
	 */
	public PlacemarkMapObject getElementListMarkerPlace_yandex(int id) {
		return listMarkerPlace_yandex.get(id);
	}

	public String getIp(){ return _ip;}
	public void setIp(String ip) { this._ip = ip; }

	public String getorderId(){ return orderId;}
	public void setorderId(String orderId1) { orderId = orderId1; }

	public String getIp2(){ return ip2;}
	public void setIp2(String ip) { ip2 = ip; }


	public String getId_route(){ return id_route;}
	public void setId_route(String id_route1) { id_route = id_route1; }

	public int getBrandColor(){
		return brandColor;}
	public void setBrandColor(int color) { brandColor = color; }

	public String getBrandColor2(){
		return brandColor2;}
	public void setBrandColor2(String color) { brandColor2 = color; }

	public String getCity_autocompleate(){
		return city_autocompleate;}
	public void setCity_autocompleate(String city_autocompleate2) { city_autocompleate = city_autocompleate2; }

	public Double getProporsePrice(){
		return proporse_price;}
	public void setProporsePrice(double proporse_price2) { proporse_price = proporse_price2; }

	/**
	 * Blocks the calling thread in 100 ms sleeps until set_isNewOrderActivity has supplied a
	 * context. It then returns the "isNew_Activity" flag from the private "UserInfo" preferences,
	 * defaulting to false. The isNewOrderActivity field is not consulted.
	 */
	public boolean get_isNewOrderActivity(){
		while (ctx==null)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		if (ctx!= null)
			return ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("isNew_Activity", false);
		return false;
	}
	/**
	 * Stores the context that get_isNewOrderActivity waits for, so this must run first. The flag
	 * is kept only in memory and is not written to preferences.
	 */
	public void set_isNewOrderActivity(Context ctx2,boolean desised) {
		while (ctx2==null)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		ctx = ctx2;
		isNewOrderActivity = desised;
	}

	public boolean get_isCardpayEnable() {
		return isCardpayEnable;
	}
	public void set_isCardpayEnable(boolean enabled) {
		isCardpayEnable = enabled;
	}

	public boolean get_isOrderEnd() {
		return isOrderEnd;
	}
	public void set_isOrderEnd(boolean end) {
		isOrderEnd = end;
	}

	public OrderActivity.ProposePrice get_ProposePrice() {
		return mProposePrice;
	}
	public void set_ProposePrice(OrderActivity.ProposePrice proposePrice) {
		mProposePrice = proposePrice;
	}


	public int get_New_dialog_type_pay() {
		return new_dialog_type_pay;
	}
	public void set_New_dialog_type_pay(int type) {
		new_dialog_type_pay = type;
	}
	public int get_Cartype() {
		return current_cartype_tariff;
	}
	public void set_Cartype(int cartype) {
		current_cartype_tariff = cartype;
	}

	public int getSizeId_route() {
		return SizeIdRoute;
	}
	public void setSizeId_route(int size) {
		SizeIdRoute = size;
	}
	public void setPostJson(String postJson) {
		json = postJson;
	}

	public String getPostJson() {
		return json;
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getName() {
		return _name;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		this._city = city;
	}

	public String getCountry() {
		return _country;
	}

	public void setCountry(String country) {
		this._country = country;
	}

	public LatLng getLatLng() {
		return _latlng;
	}

	public void setLatLng(LatLng latLng) {
		_latlng = latLng;
	}
	public String getPhoneFormat() {
		return _phoneFormat;
	}

	public void setPhoneFormat(String format) {
		this._phoneFormat = format;
	}

	public void setCurrency(String currency) {
		_currency = currency;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setCashless(boolean val) {
		_cashless_payment = val;
	}

	public boolean  getCashless() {
		return _cashless_payment;
	}

	public void setMeasure(int val) {
		this._measure = val;
	}

	/**
	 * Resolves the stored string resource id, which defaults to R.string.measure_global, through
	 * the given context.
	 */
	public String getMeasure(Context context) {
		return context.getString(_measure);
	}


	public List<TaxiServiceTariffs.Tariff> getTariffsList() {
		return _tariffs.getTariffList();
	}

	public void setTariffsList(TaxiServiceTariffs tariffsList) {
		this._tariffs = tariffsList;
	}

	public String getCountryCode() {
		return _countryCode;
	}

	public void setCountryCode(String countryCode) {
		this._countryCode = countryCode;
	}

	public FormStatus getForm() {
		return _form;
	}

	public TaxiServiceSettings getSettings() {
		return _settings;
	}

	/**
	 * Replaces the in-memory settings and also persists them through BaseHelper.addSettings. The
	 * application context is used so the helper does not hold on to the activity.
	 */
	public void setSettings(TaxiServiceSettings settingsView, final Activity context) {
		this._settings = settingsView;
		new BaseHelper(context.getApplicationContext()).addSettings(settingsView.getContentValues());

	}


	public String getProtocol(){ return _protocol;}
	public void setProtocol(String prot){ this._protocol = prot; }

	/**
	 * формирует базовую часть Uri для дальнейших запросов к серверу, используя выбранный протокол и адрес
	 * @return url для запросов к серверу
	 */
	public String getUrlString() {
		return getServiceUri().build().toString();
	}
	/**
	 * Same as getUrlString() but with a caller-supplied path in place of the default _path.
	 */
	public String getUrlString(String parth) {
		return getServiceUri(parth).build().toString();
	}
	/**
	 * Always uses the http scheme, whatever _protocol holds. The promo code and this service's id
	 * are appended as query parameters, which Uri.Builder encodes.
	 */
	public String getPromoUri(final String code){
		return getServiceUri("/taxi/bonus/")
				.scheme("http")
				.appendQueryParameter("promo",code)
				.appendQueryParameter("id_taxi",String.valueOf(_id))
				.build().toString();
	}
	public Uri.Builder getServiceUri() {
		return new Uri.Builder()
				.scheme(_protocol.replace("://","").toLowerCase().trim())
				.encodedAuthority(_ip)
				.encodedPath(_path);
	}
	public Uri.Builder getServiceUri(String path) {
		return new Uri.Builder()
				.scheme(_protocol.replace("://","").toLowerCase().trim())
				.encodedAuthority(_ip)
				.encodedPath(path);
	}

	public List<AddressPush> getTopOrders() {
		return _topOrders;
	}

	public void setTopOrders(List<AddressPush> topOrders) {
		this._topOrders = topOrders;
	}

	public List<AddressPush> getTopOrdersTo() {
		return _topOrdersTo;
	}

	public void setTopOrdersTo(List<AddressPush> topOrdersTo) {
		this._topOrdersTo = topOrdersTo;
	}


	/**
	 * A freshly created singleton reports true here until an id and an address are set, for
	 * example through changeTaxi.
	 */
	public boolean isEmpty() {
		return (_id == 0 || _ip == null || _ip.isEmpty());
	}

	public String getCurrent_tariff() {
		return current_tariff;
	}

	public void setCurrent_tariff(String current_tariff1) {
		current_tariff = current_tariff1;
	}
	@Override
	public String toString() {
		return "TaxiService{" +
				", protocol='" + _protocol + '\'' +
				", ip='" + _ip + '\'' +
				", path='" + _path + '\'' +
				", id=" + _id +
				", countryCode='" + _countryCode + '\'' +
				", name='" + _name + '\'' +
				", city='" + _city + '\'' +
				", country='" + _country + '\'' +
				", latlang =" + _latlng +
				", phoneFormat='" + _phoneFormat + '\'' +
				", currency='" + _currency + '\'' +
				", form=" + _form +
				", settingsView=" + _settings +
				'}';
	}

	public TaxiService(JSONObject item) {
		rawJson = item.toString();
		_ip = item.optString("ip").trim();
		_id =           item.optInt("id_taxi");
		_name =         item.optString("name");
		_city =         item.optString("city");
		_country =      item.optString("country");
		_latlng =       new LatLng(item.optDouble("lat",0.0),item.optDouble("lng",0.0));
		_currency =     item.optString("currency");
		_cashless_payment = item.optString("use_cashless_payment","false").equalsIgnoreCase("true");
		_form =         new FormStatus(item.optString("user_info"));
		_phoneFormat =  item.optString("phone_format");
		if(item.has("ip_http") && !item.optString("ip_http","").isEmpty())
			_protocol = item.optString("ip_http").trim();
	}

	/**
	 * Column 1 of the row must hold the service JSON text. A parse failure propagates as
	 * JSONException.
	 */
	public TaxiService(Cursor cursor) throws JSONException {
		this(new JSONObject(cursor.getString(1)));
	}


	/**
	 * Only the id and the raw JSON are stored, which is enough to rebuild an instance through the
	 * Cursor constructor. rawJson is null for instances not built from JSON.
	 */
	public ContentValues getContentValues() {
		ContentValues res = new ContentValues();
		res.put("srv_id", _id);
		res.put("setting", rawJson);
		return res;
	}

	@Override
	public int compareTo(TaxiService arg) {
		return this._name.toUpperCase().charAt(0)-arg.getName().toUpperCase().charAt(0);
	}




	/**
	 * Reads values in exactly the order writeToParcel writes them. Any field not read here keeps
	 * its initializer default, so the order, map and UI state does not survive parcelling. A null
	 * string written by writeString comes back as "".
	 */
	protected TaxiService(Parcel in) {
		// load rawJson from parcel
		rawJson = readString(in);
		_protocol = readString(in);
		_ip = readString(in);
		_path = readString(in);
		_id = in.readInt();
		_countryCode = readString(in);
		_name = readString(in);
		_city = readString(in);
		_country = readString(in);
		_latlng = in.readParcelable(LatLng.class.getClassLoader());
		_phoneFormat = readString(in);
		_currency = readString(in);
		_cashless_payment = in.readByte() != 0;
		_measure = in.readInt();
		_tariffs = in.readParcelable(TaxiServiceTariffs.class.getClassLoader());
		_form = in.readParcelable(FormStatus.class.getClassLoader());
		_topOrders = in.createTypedArrayList(AddressPush.CREATOR);
		_topOrdersTo = in.createTypedArrayList(AddressPush.CREATOR);
		_settings = in.readParcelable(TaxiServiceSettings.class.getClassLoader());
	}

	/**
	 * Reads a length prefix and then a byte array of that size, decoding it as UTF-8. This mirrors
	 * writeString.
	 */
	private String readString(Parcel in) {
		byte[] res = new byte[in.readInt()];
		in.readByteArray(res);
		return new String(res, StandardCharsets.UTF_8);
	}

	/**
	 * A null value is written as length 0 with an empty array, so it is not distinguished from ""
	 * on the reading side.
	 */
	private void writeString(Parcel dest, String value) {
		if (value != null) {
			byte[] buff =value.getBytes(StandardCharsets.UTF_8);
			dest.writeInt(buff.length);
			dest.writeByteArray(buff);
		} else {
			dest.writeInt(0);
			dest.writeByteArray(new byte[0]);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeString(dest, rawJson);
		writeString(dest, _protocol);
		writeString(dest, _ip);
		writeString(dest, _path);
		dest.writeInt(_id);
		writeString(dest, _countryCode);
		writeString(dest, _name);
		writeString(dest, _city);
		writeString(dest, _country);
		dest.writeParcelable(_latlng, flags);
		writeString(dest, _phoneFormat);
		writeString(dest,_currency);
		dest.writeByte((byte) (_cashless_payment ? 1 : 0));
		dest.writeInt(_measure);
		dest.writeParcelable(_tariffs, flags);
		dest.writeParcelable(_form, flags);
		dest.writeTypedList(_topOrders);
		dest.writeTypedList(_topOrdersTo);
		dest.writeParcelable(_settings, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by Parcel and Intent extras to rebuild instances through the protected Parcel
	 * constructor.
	 */
	public static final Creator<TaxiService> CREATOR = new Creator<TaxiService>() {
		@Override
		public TaxiService createFromParcel(Parcel in) {
			return new TaxiService(in);
		}

		@Override
		public TaxiService[] newArray(int size) {
			return new TaxiService[size];
		}
	};

	public String getCur_aucomp_text() {
		return cur_aucomp_text;
	}

	public void setCur_aucomp_text(String current_text_autocompleate) {
		this.cur_aucomp_text = current_text_autocompleate;
	}

	public boolean is_New_theme() {
		return new_theme;
	}

	public void setNew_theme(boolean new_Theme) {
		this.new_theme = new_Theme;
	}

	public int getAutoC_roads() {
		return autoC_roads;
	}

	public void setAutoC_roads(int autoC_roads1) {
		this.autoC_roads = autoC_roads1;
	}

	public Address getAdressAuto() {
		return autoCadress;
	}

	public void setAdressAuto(Address address) {
		autoCadress = address;
	}

	public String getYandex_key() {return	yandex_key;}

	public boolean getUpdateMap() {
		return isUpdateMap;
	}

	public void setUpdateMap(boolean isUpdateMap1) {
		isUpdateMap = isUpdateMap1;
	}

	public String getJson_favorite() {
		return json_favorite;
	}

	public void setJson_favorite(String favorite) {
		json_favorite = favorite;
	}
}
