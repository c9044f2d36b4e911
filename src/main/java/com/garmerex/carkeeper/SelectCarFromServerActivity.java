/*
 * Guides the user through three choices, a car brand, then a series, then a style, each listed
 * from JSON downloaded from the server, and returns the chosen objects to the caller. Each step
 * starts an AsyncTask that posts its parameters, parses the reply into that step's cached
 * JSONObject and calls dataBindToList, which uses the step field to pick the cache, helper and
 * messages, and filters the rows by the text in the edit box. A list click or the filter button
 * moves step forward and starts the next download. At the style step, both put the brand, series
 * and style into the launching intent and finish with RESULT_OK. The back key moves step backward
 * and rebinds from the cached JSON without downloading, while isProgressing blocks clicks and
 * rebinding while a download runs.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerex.carkeeper.carinfo.Brand;
import com.garmerex.carkeeper.carinfo.BrandHelper;
import com.garmerex.carkeeper.carinfo.Series;
import com.garmerex.carkeeper.carinfo.SeriesHelper;
import com.garmerex.carkeeper.carinfo.Style;
import com.garmerex.carkeeper.carinfo.StyleHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//读取服务器车辆信息
public class SelectCarFromServerActivity extends Activity {
	//传入数据的Key	
	public static final String BRAND_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.SelectCarFromServerActivity.brand"; //选择的品牌
	/**
	 * These keys are only read in onCreate as the starting selection; the result is written back
	 * under different extra keys, the EditCarActivity ones.
	 */
	public static final String SERIES_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.SelectCarFromServerActivity.series"; //选择的车系
	public static final String STYLE_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.SelectCarFromServerActivity.style"; //选择的车型		
	//异步请求后返回信息JSON数据字段	
	private static final String JSON_RESPONSE_CODE_TAG = "code";	//服务器状态码标示符
	/**
	 * dataBindToList expects every reply to be an object with an integer status under code and an
	 * array of items under body.
	 */
	private static final String JSON_RESPONSE_BODY_TAG = "body";	//服务器返回数据正文标示符
	/**
	 * The id key is sent when a brand was matched to a listed item, and the name key is sent when
	 * the brand id is 0, meaning a typed brand not found in the list.
	 */
	private static final String POST_BRAND_ID = "brandid";
	private static final String POST_BRAND_NAME = "brandname";
	private static final String POST_SERIES_ID = "seriesid";
	/**
	 * The series name is sent only for a typed series with id 0, together with the brand name.
	 */
	private static final String POST_SERIES_NAME = "seriesname";	
	//服务器返回的状态代码
	private static final int RESPONSE_CODE_OFFLINE = 0;	// 标记离线请求，客户端自定义
	private static final int RESPONSE_CODE_OK = 200;		//正常返回
	/**
	 * This is also assigned locally when there is no cached JSON but the network is up;
	 * requestErrorInfo has no case for it, so it falls to the default error text.
	 */
	private static final int RESPONSE_CODE_ERROR = 400;	//数据错误
	private static final int RESPONSE_CODE_REJECT = 403;	//请求已被拒绝
	private static final int RESPONSE_CODE_NOT_FOUND = 404;	//没有对应信息
	private static final int RESPONSE_CODE_INTERNAL_ERROR = 500;	//服务器内部错误
	private static final int RESPONSE_CODE_UNAVAILABLE = 503;	//服务不可用	
	
	//选车过程状态步骤	
	private static final int STEP_BRAND = 0;	//正在选择品牌
	private static final int STEP_SERIES = 1;	//正在选择车系
	private static final int STEP_STYLE = 2;	//正在选择车型
	/**
	 * Holds STEP_BRAND, STEP_SERIES or STEP_STYLE (0 to 2).
	 */
	private int step;									//IO过程状态
	/**
	 * True from a task's onPreExecute until the end of its onPostExecute; while set, list clicks
	 * are ignored, filter edits don't rebind, and the filter button skips its single-row match.
	 */
	private boolean isProgressing;
	
	//界面
	private boolean isSetNetworkDialogShowed;	//是否在本次进入本Activity时显示了设置网络的对话框。（如果网络未设置，到这里时会有Dialog，我们只显示一次，否则到每次切换界面时会有Dialog不愉快）
	private Button setFilteButton;
	private TextView listLabelTextView;
	private ProgressBar loadingListProgressBar;
	private LinearLayout messageLayout;
	private TextView messageTextView;
	/**
	 * Held as a TextView; its text serves both as the filter passed to the helpers and as the
	 * custom name the filter button submits.
	 */
	private TextView filteKeyEditText;
	private ImageView stepImage;	
	/**
	 * Its adapter is replaced on every dataBindToList; a null adapter empties the list.
	 */
	private ListView carList;					//Brand,Series,Style的ListView
	//数据变量
	private Brand selectedBrand;
	private Series selectedSeries;
	private Style selectedStyle;
	/**
	 * Each helper builds its step's adapter from a JSON array and the filter text, and is asked
	 * for the object at a clicked position of the list it produced.
	 */
	private BrandHelper brandHelper;
	private SeriesHelper seriesHelper;
	private StyleHelper styleHelper;
	
	/**
	 * These caches let the back key rebind an earlier step with no new request; the brand cache is
	 * only overwritten when a brand download returns text that parses.
	 */
	private JSONObject brandJsonResult;			//全部品牌JSONObject
	private JSONObject seriesJsonResult;			//全部车系JSONObject	
	private JSONObject styleJsonResult;			//全部车型JSONObject	
	
	//网络工具
	private ConnectionUtils connection;
	//启动时调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.select_car_from_server );
		
		// 初始化数据帮助类和网络包装
		brandHelper = new BrandHelper(this);
		seriesHelper = new SeriesHelper(this);
		styleHelper = new StyleHelper(this);
		// Supplies the network availability check used before each download and the settings
		// dialog shown from onStart.
		connection = new ConnectionUtils(this);
		
		//初始化主界面元素
		setFilteButton = (Button) findViewById( R.id.set_filte_button );
		listLabelTextView = (TextView) findViewById( R.id.list_label_text_view );
		loadingListProgressBar = (ProgressBar) findViewById( R.id.loading_list_progress_bar );
		messageLayout = (LinearLayout) findViewById( R.id.message_layout );
		messageTextView = (TextView) findViewById( R.id.message_text_view );
		filteKeyEditText = (TextView) findViewById( R.id.filte_key_edit_text );
		carList = (ListView) findViewById( R.id.brand_list );
		stepImage = (ImageView) findViewById( R.id.step_image );
		//过滤文本变化时重新绑定列表
		filteKeyEditText.addTextChangedListener( filterWatcher );			
		setFilteButton.setOnClickListener( new setFilteButtonClickListener() );
		carList.setOnItemClickListener( new CarListItemClickListener() );
		
		//设置第一步
		step = STEP_BRAND;
		//初始化选择信息,可能在之后的ListAdapter中复写
		Intent intent = getIntent();
		// Extras may be absent, leaving null; the brand name is put into the filter when the brand
		// task starts, and the series and style names when their own tasks start.
		selectedBrand = (Brand) intent.getSerializableExtra(BRAND_INTENT_EXTRA_NAME);
		selectedSeries = (Series) intent.getSerializableExtra(SERIES_INTENT_EXTRA_NAME);
		selectedStyle = (Style) intent.getSerializableExtra(STYLE_INTENT_EXTRA_NAME);
		
		//初始化网络确定框显示标记
		isSetNetworkDialogShowed = false;	
	}
	
	//进入本Activity时执行
	@Override
	protected void onStart() {		
		//检查网络连接
		if ( !connection.isNetworkAvailable() && !isSetNetworkDialogShowed) {
			// The flag is set before the dialog shows, so it appears at most once per activity
			// instance even though onStart runs again after the user returns from the network
			// settings.
			isSetNetworkDialogShowed = true;
			connection.showSettingDialog( R.string.edit_car_network_off_message );
		}			
		// 开始下载品牌数据
		// Runs on every onStart at the brand step, so the brand list is fetched again each time
		// the activity becomes visible; a later step keeps its list.
		if ( step == STEP_BRAND ) {
			DataBindToBrandLstTask brandLstTask = new DataBindToBrandLstTask();
			brandLstTask.execute( getResources().getString( R.string.select_car_request_brand_url ) );
		}
		super.onStart();
	}

	/**
	 * Maps a non-OK status to a string resource for the message area. Codes with no case fall to
	 * the generic error text: 400, any unknown server code, and the -1 that dataBindToList keeps
	 * when the code field can't be read. For example, 503 gives response_code_unavailable.
	 */
	private int requestErrorInfo( int requestCode ) {
		int errorStringID;
		switch (requestCode) {
			case RESPONSE_CODE_OFFLINE : 
				errorStringID = R.string.response_code_offline;
				break;
			case RESPONSE_CODE_REJECT : 
				errorStringID = R.string.response_code_reject;
				break;
			case RESPONSE_CODE_NOT_FOUND : 
				errorStringID = R.string.response_code_not_found;
				break;
			case RESPONSE_CODE_INTERNAL_ERROR : 
				errorStringID = R.string.response_code_internal_error;
				break;
			case RESPONSE_CODE_UNAVAILABLE : 
				errorStringID = R.string.response_code_unavailable;
				break;
			default:
				errorStringID = R.string.response_code_error;
				break;
		}
		return errorStringID;
	}

	//展示数据列表，当数据下载完成时执行。这里会根据参数对List重新填入数据
	private void dataBindToList() {
		// Status is derived per step: the cached object's code field if a cache exists, otherwise
		// 400 or 0 depending on the network. For example, with no series cache and no network, the
		// status becomes 0, the offline text is shown, the adapter stays null and the list is
		// emptied.
		ArrayAdapter<?> adapter = null;
		int serverResponseCode = -1;	//未得到服务器返回数据
		JSONArray requestedJSONArray = null;	//品牌、车系、车型的JSONArray对象
		// A single length filter replaces the edit box's filters on each bind: 20 characters for
		// brands and series, 50 for styles.
		InputFilter[] filters = new InputFilter[1];		
		switch ( step ) {
		case STEP_BRAND:
			filters[0] = new InputFilter.LengthFilter( 20 );	//品牌名长度不可能超过20
			listLabelTextView.setText( R.string.select_car_requested_brand_message );
			if ( brandJsonResult != null ) {
				try {
					// If getInt throws, the status stays -1 and an error text is shown; if only
					// the body is missing, the status can be 200 with a null array, which leads to
					// the empty message.
					serverResponseCode = brandJsonResult.getInt( JSON_RESPONSE_CODE_TAG );
					requestedJSONArray = brandJsonResult.getJSONArray( JSON_RESPONSE_BODY_TAG );
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			} else {
				if ( connection.isNetworkAvailable() ){
					serverResponseCode = RESPONSE_CODE_ERROR;
				} else {
					serverResponseCode = RESPONSE_CODE_OFFLINE;
				}
			}
			if ( serverResponseCode == RESPONSE_CODE_OK ) {
				if ( requestedJSONArray != null ) {
					// The trimmed edit-box text is the filter, so a leading or trailing space
					// doesn't hide rows.
					adapter = brandHelper.getBrandAdapter( requestedJSONArray, filteKeyEditText.getText().toString().trim() );
				}				
				// A reply with no rows after filtering shows the empty message, but the null or
				// empty adapter is still bound below.
				if ( adapter == null || adapter.getCount() ==0 ) {
					messageLayout.setVisibility( View.VISIBLE );
					messageTextView.setText( R.string.select_car_request_brand_empty );
				} else {
					messageLayout.setVisibility( View.GONE );
				}
			} else {
				messageLayout.setVisibility( View.VISIBLE );
				messageTextView.setText( requestErrorInfo( serverResponseCode ) );
			}				
			break;
		case STEP_SERIES:
			filters[0] = new InputFilter.LengthFilter( 20 );	//车系名长度不可能超过20
			listLabelTextView.setText( R.string.select_car_requested_series_message );
			if ( seriesJsonResult != null ) {
				try {
					serverResponseCode = seriesJsonResult.getInt( JSON_RESPONSE_CODE_TAG );
					requestedJSONArray = seriesJsonResult.getJSONArray( JSON_RESPONSE_BODY_TAG );
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			} else {
				if ( connection.isNetworkAvailable() ){
					serverResponseCode = RESPONSE_CODE_ERROR;
				} else {
					serverResponseCode = RESPONSE_CODE_OFFLINE;
				}
			}
			if ( serverResponseCode == RESPONSE_CODE_OK ) {
				if ( requestedJSONArray != null ) {
					adapter = seriesHelper.getSeriesAdapter( requestedJSONArray, filteKeyEditText.getText().toString().trim() );
				}				
				if ( adapter == null || adapter.getCount() ==0 ) {
					messageLayout.setVisibility( View.VISIBLE );
					messageTextView.setText( R.string.select_car_request_series_empty );			
				} else {
					messageLayout.setVisibility( View.GONE );
				}
			} else {
				messageLayout.setVisibility( View.VISIBLE );
				messageTextView.setText( requestErrorInfo( serverResponseCode ) );
			}				
			break;
		case STEP_STYLE:
			filters[0] = new InputFilter.LengthFilter( 50 );	//车型名长度不可能超过50
			listLabelTextView.setText( R.string.select_car_requested_style_message );
			if ( styleJsonResult!= null ) {
				try {
					serverResponseCode = styleJsonResult.getInt( JSON_RESPONSE_CODE_TAG );
					requestedJSONArray = styleJsonResult.getJSONArray( JSON_RESPONSE_BODY_TAG );
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			} else {
				if ( connection.isNetworkAvailable() ){
					serverResponseCode = RESPONSE_CODE_ERROR;
				} else {
					serverResponseCode = RESPONSE_CODE_OFFLINE;
				}
			}
			if ( serverResponseCode == RESPONSE_CODE_OK ) {
				if ( requestedJSONArray != null ) {
					adapter = styleHelper.getStyleAdapter( requestedJSONArray, filteKeyEditText.getText().toString().trim() );
				}				
				if ( adapter == null || adapter.getCount() ==0 ) {
					messageLayout.setVisibility( View.VISIBLE );
					messageTextView.setText( R.string.select_car_request_style_empty );			
				} else {
					messageLayout.setVisibility( View.GONE );					
				}
			} else {
				messageLayout.setVisibility( View.VISIBLE );
				messageTextView.setText( requestErrorInfo( serverResponseCode ) );
			}			
			break;
		default:
			break;
		}
		// These run after every branch, so the loading state ends the same way on success and on
		// failure.
		loadingListProgressBar.setVisibility( View.GONE );		
		filteKeyEditText.setFilters( filters );
		carList.setAdapter( adapter );
	}
	
	//DataBindToBrandLstTask异步下载品牌JSON数据集。
	private class DataBindToBrandLstTask extends AsyncTask<String, Void, String> {
		//执行完全过程不需要参数
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();		
		/**
		 * The brand request carries only the client pair; no selection is needed for the first
		 * step.
		 */
		public DataBindToBrandLstTask() {
			postParams.add( new BasicNameValuePair( "client", "YOUR_CLIENT_KEY" ) );
		}
        //网络连线前执行，完成ProgressBar设置。		
		@Override
		protected void onPreExecute() {
			// isProgressing is set before the filter text is prefilled, so the watcher triggered
			// by setText doesn't rebind the list with stale data mid-download.
			isProgressing = true;
			stepImage.requestFocus();
			stepImage.setImageResource( R.drawable.step1 );
			if( selectedBrand != null)
				filteKeyEditText.setText( selectedBrand.getName() );
			loadingListProgressBar.setVisibility( View.VISIBLE );
			listLabelTextView.setText( R.string.select_car_requesting_brand_message );
			super.onPreExecute();		
		}
		//参数为url
		@Override
		protected String doInBackground( String... params ) {
			//返回的结果为JSON字符串
			String json = null;
			//尝试网络连接
			if ( connection.isNetworkAvailable() ) {
				// The URL comes from execute's single argument; the result stays null when the
				// device is offline.
				DownLoadHelper downloadHelper = new DownLoadHelper( params[0] );
				downloadHelper.setPostParams( postParams );
				json = downloadHelper.downLoadToString();	
			}
			return json;
		}
		
		//将返回的字符串转换成JSONObject，然后展示。失败则显示错误对话框
		@Override
		protected void onPostExecute( String result ) {
			// A null result with the network up shows a long message; when offline, only the
			// offline text from dataBindToList is shown.
			if ( result == null) {
				if( connection.isNetworkAvailable() )
					new MessageBox( SelectCarFromServerActivity.this, 
							         R.string.select_car_request_error, 
			                         MessageBox.DURATION_LONG ).show();
			}
			// A failed or unparsable reply leaves any earlier brand cache in place, so the
			// previous brand list is bound again.
			if (result != null) {
				try {
					brandJsonResult = new JSONObject( result );
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
			// Binding happens before isProgressing is cleared, so the watcher can't rebind in
			// between.
			dataBindToList();
			isProgressing = false;
		}
		
	}
	//异步下载车系JSON数据集。参数必须附带完成下载需要的数据。
	private class DataBindToSeriesTask extends AsyncTask<String, Void, String> {
		List<NameValuePair> postParams;
		//执行完全过程需要的参数
		public DataBindToSeriesTask( List<NameValuePair> postParams ) {
			// The parameter shadows the field; the caller's list gets the client pair added to it,
			// and a null list is replaced by a new one before the field is set.
			if ( postParams == null ) {
				postParams = new ArrayList<NameValuePair>();
			}
			postParams.add( new BasicNameValuePair( "client", "YOUR_CLIENT_KEY" ) );
			this.postParams = postParams;
		}
		// 网络连线前执行，完成ProgressBar设置。
		@Override
		protected void onPreExecute() {
			isProgressing = true;
			// Empties the brand list at once, so its rows disappear while the series list loads.
			carList.setAdapter( null );	//清除旧数据
			stepImage.requestFocus();
			stepImage.setImageResource( R.drawable.step2 );
			// Without a known series, the brand text left in the box is cleared so it doesn't
			// filter the series list.
			if ( selectedSeries != null ) {
				filteKeyEditText.setText( selectedSeries.getName() );				
			} else {
				filteKeyEditText.setText( null );				
			}
			loadingListProgressBar.setVisibility( View.VISIBLE );
			listLabelTextView.setText( R.string.select_car_requesting_series_message );
			super.onPreExecute();
		}
		@Override
		protected String doInBackground( String... params ) {
			//返回的结果为JSON字符串
			String json = null;
			//尝试网络连接
			if ( connection.isNetworkAvailable() ) {
				// Uses the parameters from the constructor, either the brand id or the brand name.
				DownLoadHelper downloadHelper = new DownLoadHelper( params[0] );
				downloadHelper.setPostParams( postParams );
				json = downloadHelper.downLoadToString();				
			}
			return json;
		}
		//将返回的字符串转换成JSONObject，然后展示
		@Override
		protected void onPostExecute( String result ) {
			// A failed request must not leave the previous choice's list in place.
			seriesJsonResult = null;
			// Text that fails to parse leaves the cache null, so dataBindToList shows the 400 or
			// offline message instead of the list.
			if ( result != null ) {
				try {
					seriesJsonResult = new JSONObject( result );
				} catch (JSONException e) {
					e.printStackTrace();
				}						
			}
			dataBindToList();
			isProgressing = false;
		}
	}
	
	//异步下载车型JSON数据集。参数必须附带完成下载需要的数据。
	private class DataBindToStyleTask extends AsyncTask<String, Void, String> {
		List<NameValuePair> postParams;
		//执行完全过程需要的参数
		public DataBindToStyleTask( List<NameValuePair> postParams ) {
			// Mirrors the series task; the caller's list gains the client pair.
			if ( postParams == null ) {
				postParams = new ArrayList<NameValuePair>();
			}
			postParams.add( new BasicNameValuePair( "client", "YOUR_CLIENT_KEY" ) );
			this.postParams = postParams;
		}
		// 网络连线前执行，完成ProgressBar设置。
		@Override
		protected void onPreExecute() {
			isProgressing = true;
			// Empties the series list at once, so its rows disappear while the style list loads.
			carList.setAdapter( null );
			stepImage.requestFocus();
			stepImage.setImageResource( R.drawable.step3 );
			if ( selectedStyle != null ) {
				filteKeyEditText.setText( selectedStyle.getName() );				
			} else {
				filteKeyEditText.setText( null );				
			}
			loadingListProgressBar.setVisibility( View.VISIBLE );
			listLabelTextView.setText( R.string.select_car_requesting_style_message );
			super.onPreExecute();
		}
		@Override
		protected String doInBackground( String... params ) {
			//返回的结果为JSON字符串
			String json = null;
			//尝试网络连接
			if ( connection.isNetworkAvailable() ) {
				DownLoadHelper downloadHelper = new DownLoadHelper( params[0] );
				downloadHelper.setPostParams( postParams );
				json = downloadHelper.downLoadToString();				
			}
			return json;
		}
		//将返回的字符串转换成JSONObject，然后展示
		@Override
		protected void onPostExecute(String result) {
			// A failed request must not leave the previous choice's list in place.
			styleJsonResult = null;
			// Text that fails to parse leaves the style cache null, so an error text is shown
			// instead of the list.
			if ( result != null ) {
				try {
					styleJsonResult = new JSONObject( result );
				} catch (JSONException e) {
					e.printStackTrace();
				}						
			}
			dataBindToList();
			isProgressing = false;
		}
	}
	//车辆列表ListView的单击监听类
	private class CarListItemClickListener implements AdapterView.OnItemClickListener {
		//不可以设置为过滤状态，因为进入该方法可能存在步骤状态是正确的但数据并未读入adapter中
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// Clicks during a download are dropped, because the bound adapter and step may not yet
			// match.
			if( !isProgressing ) {
				switch ( step ) {
			        case STEP_BRAND:
				        // Step advances before the task starts, so
				        // dataBindToList in onPostExecute binds the series branch.
				        step = STEP_SERIES;								//已完成品牌选择
				        // The position refers to the filtered list currently bound; the helper
				        // turns it back into a Brand.
				        selectedBrand = brandHelper.getBrandByPosition(position);
				        List<NameValuePair> seriesParams = new ArrayList<NameValuePair>();
				        // A listed brand always has its id sent, never its name.
				        seriesParams.add( new BasicNameValuePair( POST_BRAND_ID, String.valueOf( selectedBrand.getId() ) ) );
				        DataBindToSeriesTask seriesTask = new DataBindToSeriesTask( seriesParams );
				        seriesTask.execute( getResources().getString(R.string.select_car_request_series_url) );					     
			        break;
			        case STEP_SERIES:
			        	step = STEP_STYLE;								//已完成车系选择
			        	// The series chosen here determines the style list through its id.
			        	selectedSeries = seriesHelper.getSeriesByPosition(position);
						List<NameValuePair> styleParams = new ArrayList<NameValuePair>();
						styleParams.add(new BasicNameValuePair(POST_SERIES_ID, String.valueOf( selectedSeries.getId() ) ) );					
				        DataBindToStyleTask styletask = new DataBindToStyleTask( styleParams );
				        styletask.execute( getResources().getString(R.string.select_car_request_style_url) );					     
						break;
			        case STEP_STYLE:
			        	// At the last step nothing is downloaded; all three selections go back
			        	// through the launching intent.
			        	selectedStyle = styleHelper.getStyleByPosition(position);
				        Intent intent = getIntent();
				        intent.putExtra("com.garmerex.carkeeper.EditCarActivity.Brand", selectedBrand);
				        intent.putExtra("com.garmerex.carkeeper.EditCarActivity.Series", selectedSeries);				        
				        intent.putExtra("com.garmerex.carkeeper.EditCarActivity.Style", selectedStyle);
				        setResult( RESULT_OK,intent);
				        SelectCarFromServerActivity.this.finish();					        	        
				        break;
			        default:;	
				}		
			}
		}
	}
	
	//监听设置过滤按钮的类
	private class setFilteButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//过滤条件为空
			if ( filteKeyEditText.getText().toString().trim().length() == 0 ) {
				new MessageBox( 
						       getApplicationContext(), 
						       R.string.select_car_filter_empty, 
						       MessageBox.DURATION_SHORT, 
						       android.R.drawable.ic_dialog_alert ).show();
			 //开始选择下一步
			} else {
				// The adapter is taken before step changes, so it is still the list of the step
				// being confirmed.
				ListAdapter adapter = carList.getAdapter();
				switch ( step ) {
			        case STEP_BRAND:
			        	step = STEP_SERIES;														//已完成品牌选择
				        // The typed name becomes the brand unless exactly one row remains and it
				        // matches ignoring case. For example, typing "audi" with only "Audi"
				        // listed uses the listed brand and its id.
				        selectedBrand = new Brand( filteKeyEditText.getText().toString().trim() );
				        //如果数量没成功加载入List则Adapter为空！					            
				        if( adapter != null && adapter.getCount() == 1 && !isProgressing) {
				        	Brand b = (Brand) adapter.getItem(0);
				        	if ( b.getName().equalsIgnoreCase( selectedBrand.getName() ) )
				        		selectedBrand = b;
				        }
					    List<NameValuePair> seriesParams = new ArrayList<NameValuePair>();
					    //选择的是自定义项目
					    if ( selectedBrand.getId() == 0 ) {
					        seriesParams.add( new BasicNameValuePair( POST_BRAND_NAME, URLEncoder.encode( selectedBrand.getName() ) ) );					    	
					    //选择的是列表中的项目
					    } else {
						    seriesParams.add( new BasicNameValuePair( POST_BRAND_ID, String.valueOf( selectedBrand.getId() ) ) );				    	
					    }
					    DataBindToSeriesTask seriesTask = new DataBindToSeriesTask( seriesParams );
					    String url= getResources().getString(R.string.select_car_request_series_url);
					    seriesTask.execute( url ); 
			        break;
			        case STEP_SERIES:
			        	step = STEP_STYLE;															//已完成车系选择
				        selectedSeries = new Series( filteKeyEditText.getText().toString().trim() );
				        if( adapter != null && adapter.getCount() == 1 && !isProgressing ) {
				        	Series s = (Series) adapter.getItem(0);
				        	if ( s.getName().equalsIgnoreCase( selectedSeries.getName() ) ) {
				        		selectedSeries = s;
				        	}
				        }
					    List<NameValuePair> params = new ArrayList<NameValuePair>();
					    //选择的是自定义项目
					    if ( selectedSeries.getId() == 0L ) {
					        params.add( new BasicNameValuePair( POST_BRAND_NAME, URLEncoder.encode( selectedBrand.getName() ) ) );
					        params.add( new BasicNameValuePair( POST_SERIES_NAME, URLEncoder.encode( selectedSeries.getName() ) ) );					    	
					    } else {
						    params.add( new BasicNameValuePair( POST_SERIES_ID, String.valueOf( selectedSeries.getId() ) ) );				    	
					    }
					    DataBindToStyleTask styleTask = new DataBindToStyleTask( params );
					    String styleUrl= getResources().getString(R.string.select_car_request_style_url);
					    styleTask.execute( styleUrl );
						break;
			        case STEP_STYLE:
			        	selectedStyle = new Style( filteKeyEditText.getText().toString().trim() );	//把选择车型填入车型对象		          
				        //在用户完成选择后，将过程中选中的数据返回给调用者
					    //如果数量没成功加载入List则Adapter为空！					            
				        if( adapter != null && adapter.getCount() == 1 && !isProgressing ) {
				        	// Same single-row, case-insensitive match as the earlier steps,
				        	// applied to styles.
				        	Style s = (Style) carList.getAdapter().getItem(0);
				        	if ( s.getName().equalsIgnoreCase( selectedStyle.getName() ) ) {
				        		selectedStyle = s;
				        	}
				        }
				        // The result uses the same keys and flow as a list click at the style
				        // step.
				        Intent intent = getIntent();
				        intent.putExtra( "com.garmerex.carkeeper.EditCarActivity.Brand", selectedBrand );
				        intent.putExtra( "com.garmerex.carkeeper.EditCarActivity.Series", selectedSeries );				        
				        intent.putExtra( "com.garmerex.carkeeper.EditCarActivity.Style", selectedStyle );
				        setResult( RESULT_OK,intent );
				        SelectCarFromServerActivity.this.finish();					        	        
				        break;
			        default:;	
				}	
			}			
		}
	}	
	
	//编辑框内容变动事件
	TextWatcher filterWatcher = new TextWatcher(){
		//编辑框内容改变时触发
		@Override		
		public void onTextChanged( CharSequence s, int start, int before, int count ) {}
	    //编辑框文本改变前触发		 
		@Override		
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
        //编辑框文本改变后触发				
		@Override
		public void afterTextChanged( Editable s ) {
			// Every edit rebinds from the cached JSON, with no request; the rebind is skipped
			// while loading, since the new step's cache is not ready yet.
			if ( !isProgressing )
				dataBindToList();
		}
	}; 	
	
	//键盘按下事件，用于在按返回键时回到上一步
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// A back press without repeat steps back one level; other keys get the default handling.
		boolean result = false;
		//处理后退按钮，变换图标返回上一层。
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			//如果是对车型进行选择返回车系选择
			if ( step == STEP_STYLE ) {
				step = STEP_SERIES;
				stepImage.setImageResource( R.drawable.step2 );
				// step is changed before setText, so the text watcher and the explicit
				// dataBindToList both bind the earlier step from its cache.
				filteKeyEditText.setText( selectedSeries.getName() );
				dataBindToList();
			//如果是对车系进行选择返回品牌选择
			} else if ( step == STEP_SERIES ) {
				step = STEP_BRAND;
				stepImage.setImageResource( R.drawable.step1 );
				filteKeyEditText.setText( selectedBrand.getName() );
				dataBindToList();
			//否则结束本Activity
			} else {
				// At the brand step, the activity finishes without calling setResult, so the
				// caller gets the default canceled result.
				finish();
			}
		} else {
			result = super.onKeyDown( keyCode, event );
		}
		return result;
	}
	
}
