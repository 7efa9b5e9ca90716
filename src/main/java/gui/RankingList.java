/*
 * Shows a ranking window filled from a server reply. open reads the stored rank name, inflates the
 * window and shows a progress dialog. It then starts a ConnectHttp thread that posts the IMEI,
 * channel, name, VIP tier and a computed prosperity score as a form. The reply becomes a numeric
 * code passed through myHandler: code 100 fills the name, rank, score and rows from the stored
 * JSON, and other codes show toasts. Static fields are shared by the thread, the handler and the
 * window callbacks, and hide drops the instance so the next open starts fresh.
 */
package gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import managers.ExchangeManager;
import managers.WindowManager;

import objects.StaticUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingList extends Window{
	
	/**
	 * The single window; it is null while closed, and checkInstance recreates and inflates it.
	 */
	private static RankingList instance = null;
	private static ImageView close = null;
	private static TextView nameLabel = null;
	private static ImageView setName = null;
	private static TextView myRanking = null;
	private static TextView myPd = null;
	private static LinearLayout rankingList = null;
	private static View view = null;
	/**
	 * The last server reply. openUrl writes it on the network thread, and setRankInfo reads it
	 * when code 100 arrives.
	 */
	private static JSONObject RankInfoJson = null;
	/**
	 * Loop flag for ConnectHttp. startHttp sets it, and a completed openUrl call clears it.
	 */
	public static boolean isConnect = false;
	/**
	 * The name sent with each request. It comes from GameState on open, from the rename dialog,
	 * and from the server's "my" object on success.
	 */
	private static String  nameStr = null;
	private static ProgressDialog  mProgressDialog  = null;
	
	private RankingList() {
		super(R.layout.ranking, false);
	}

	public static void checkInstance() {
		if(instance == null) {
			instance = new RankingList();
			instance.inflate();
		}
	}

	public static void close() {
		if(instance != null) instance.hide();
	}
	
	private static void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Every += on the long pd with a double operand casts the sum back to long, so fractions drop
	 * at each step. For example, pd 500 plus 7 flights times 0.5 gives 503.5, which is stored as
	 * 503. Level 12 alone contributes 600.
	 */
	public static long getProsperityDegree() {
		long pd = 0;
		pd += GameState.getLevel() * 50;
		ArrayList<StaticUnit> units = GameState.getUnits();
		int size = units.size();
		for(int i = 0; i < size;i++){
			StaticUnit unit =  units.get(i);
			// Each unit adds ten times its cash cost converted to diamonds plus its diamond cost;
			// a converted value of 5 plus 3 diamonds adds 80.
			pd += (ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, unit.getConstructionCash(), ExchangeManager.Output.DIAMONDS)+unit.getConstructionDiamonds())*10L;
		}
		//扩张*50
		pd += RewardDefinition.get("EXPANSIONS").getCurrentValue()*50L;
		//团队人数,加油量,到访游客量*0.1
		pd += (RewardDefinition.get("PASSENGERS_COLLECTED").getCurrentValue()+RewardDefinition.get("FUEL_COLLECTED").getCurrentValue()+RewardDefinition.get("TOURISTPOINTS_COLLECTED").getCurrentValue())*0.1;
		//累计起降架次+累计货运架次*0.5
		pd +=(RewardDefinition.get("FLIGHTS").getCurrentValue()+RewardDefinition.get("CARGO_FLIGHTS").getCurrentValue())*(0.5);
		//友邦访问*0.1
		pd += RewardDefinition.get("GUESTFLIGHTS").getCurrentValue()*(0.1);
		//游戏分钟数*10
		pd +=RewardDefinition.get("MINUTES_PLAYED").getCurrentValue()*10L;

		if(GameState.getVipState() == 1) pd += 300; //VIP1 300 radiance
		if(GameState.getVipState() >= 2) pd += 800; //VIP2 800 radiance

		return pd;
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RankingList.class.getName());
	}

	/**
	 * nameStr must be read before startHttp, because the thread sends it. update here only starts
	 * the delayed refresh cycle.
	 */
	public static void open() {
		if(!isOpen()) {
			nameStr = GameState.getRankName();
			checkInstance();
			startHttp();
			instance.update();
			instance.show();
		}
	}
	
	/**
	 * Blocks the calling thread and is run by ConnectHttp, with a 3000 ms connect timeout. Code
	 * 100 means success. Code 102 covers a non-200 status or any exception. Codes 103 and 104 mean
	 * my.rank was -1 or -2; in both cases nameStr goes back to the stored rank name, so a rejected
	 * rename is dropped.
	 */
	public static void openUrl(String url){
		System.out.println("请求地址：" + url);
		HttpPost request = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", GameActivity.IMEI));
		params.add(new BasicNameValuePair("channel", GameActivity.channel));
		params.add(new BasicNameValuePair("gameid", "23"));
		params.add(new BasicNameValuePair("name", nameStr));
		// The VIP tier is capped at 2, so a state of 3 is sent as "2".
		params.add(new BasicNameValuePair("vip", String.valueOf((GameState.getVipState() >= 2 ? 2 : GameState.getVipState()))));
		params.add(new BasicNameValuePair("score", String.valueOf(getProsperityDegree())));
		params.add(new BasicNameValuePair("Genuine", (GameActivity.isGenuine ?"Genuine":"Pirate")));
		for(NameValuePair param : params){
			System.out.println(String.valueOf(param.getName()) + ":" + param.getValue());
		}
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try{
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			System.out.println("执行请求参数项!!!!!!!!");
			HttpResponse response = httpClient.execute(request);
			if(response.getStatusLine().getStatusCode() == 200){
				System.out.println("成功!  获得响应信息!!!!!!"); 
				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
				System.out.println("响应信息 content  = " + responseString);
				// Unparsable JSON or a missing "my" object throws into the catch and is reported
				// as 102.
				RankInfoJson = new JSONObject(responseString);
				JSONObject my = RankInfoJson.getJSONObject("my");
				if(my.getInt("rank") == -1){
					sendMessage(103);
					nameStr = GameState.getRankName();
				}else if(my.getInt("rank") == -2){
					sendMessage(104);
					nameStr = GameState.getRankName();
				}else{
					sendMessage(100);
				}
			}else{
				System.out.println("链接失败！！！！！！！");
				sendMessage(102);
			}
		}catch(Exception e){
			System.out.println("连接异常:" + e.toString());
			sendMessage(102);
			e.printStackTrace();
		}finally{
			// Runs on success and on failure alike, closing the dialog and releasing the client's
			// connections.
			dismissProgressDialog();
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * After 500 ms, calls update again if the window is still open. Because update calls reload,
	 * this repeats every half second until hide clears the instance.
	 */
	private void reload(){
		android.os.Handler handler = new android.os.Handler();

		handler.postDelayed(new Runnable() {
			@Override public void run() {
				if(instance != null && isOpen()) {
					instance.update();
				}
			}
		}, 500);
	}
	
	/**
	 * Result codes from the network thread arrive here, so the view and toast work runs on the
	 * thread that owns this handler. Codes it does not know are ignored.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 100) {
				setRankInfo(RankInfoJson);
			}else if(m.what == 102){
				Toast.makeText(GameActivity.instance,
						"无法连接网络，请检查您的手机设置", Toast.LENGTH_LONG).show();
			}else if(m.what == 103){
				Toast.makeText(GameActivity.instance,
						"命名错误，请重新命名", Toast.LENGTH_LONG).show();
			}else if(m.what == 104){
				Toast.makeText(GameActivity.instance,
						"昵称内有不文明或非法信息，请重新命名", Toast.LENGTH_LONG).show();
			}
		}
	};

	public static void sendMessage(int msg){
		Message message = Message.obtain();
		message.what = msg;
		myHandler.sendMessage(message);
	}
	
	/**
	 * Needs getElements to have run, because it writes to the static views. Saving the server's
	 * name into GameState means the next open sends it. A JSONException stops the loop partway,
	 * and rows already added stay visible.
	 */
	private static void setRankInfo(JSONObject rankInfo){
		try {
			rankingList.removeAllViews();
			JSONObject myInfo = rankInfo.getJSONObject("my");
			System.out.println("myInfo = " + myInfo.toString());
			JSONArray listInfo = rankInfo.getJSONArray("list"); 
			System.out.println("listInfo = " + listInfo.toString());
			nameStr = myInfo.getString("name");
			GameState.setRankName(nameStr);
			nameLabel.setText(nameStr);
			myRanking.setText("我的排名："+myInfo.getString("rank"));
			myPd.setText("我的繁荣度："+getProsperityDegree());
			for(int i = 0; i < listInfo.length(); i++){
				View v = Game.instance.inflate(R.layout.ranking_item);
				TextView ranknum = (TextView) v.findViewById(R.id.rankingnum);
				ImageView ranknum_img = (ImageView) v.findViewById(R.id.rankingnumImg);
				TextView nameText  = (TextView) v.findViewById(R.id.name);
				TextView scoreText = (TextView) v.findViewById(R.id.fanrongnum);
				ImageView vip = (ImageView) v.findViewById(R.id.viplv);
				JSONObject itemInfo = listInfo.getJSONObject(i);
				// The first three rows hide the number and show a rank image instead. From the
				// fourth row on, the text is i+1, so index 3 shows "4".
				switch(i){
				case 0:
					ranknum.setVisibility(View.GONE);
					ranknum_img.setImageResource(R.drawable.ranking9);
					break;
				case 1:
					ranknum.setVisibility(View.GONE);
					ranknum_img.setImageResource(R.drawable.ranking10);
					break;
				case 2:
					ranknum.setVisibility(View.GONE);
					ranknum_img.setImageResource(R.drawable.ranking11);
					break;
				default:
					ranknum.setText(String.valueOf(i+1));
					ranknum_img.setVisibility(View.GONE);
					break;
				}
				nameText.setText(itemInfo.getString("name"));
				scoreText.setText(String.valueOf(itemInfo.getInt("score")));
				// A vip value of 2 or 12 shows the tier-2 icon, and 1 shows the tier-1 icon. Any
				// other value hides the icon.
				if(itemInfo.getInt("vip") == 2 || itemInfo.getInt("vip") == 12){
					vip.setImageResource(R.drawable.viplv2);
				}else if(itemInfo.getInt("vip") == 1){
					vip.setImageResource(R.drawable.viplv1);
				}else{
					vip.setVisibility(View.GONE);
				}
				rankingList.addView(v);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Built once and reused while the window lives; hide drops the reference, so the next open
	 * builds a new dialog.
	 */
	private static void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(GameActivity.instance);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}

		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}
	
	public static void startHttp(){
		// The flag is set before the thread starts, so its loop runs at least once.
		isConnect = true;
		showProgressDialog();
		new ConnectHttp().start();
	}
	
	/**
	 * Removes every character except ASCII letters, digits and the CJK range U+4E00 to U+9FA5,
	 * then trims; "Ab 1!中" becomes "Ab1中".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {   
		// 只保留字母、数字和汉字
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);     
		return m.replaceAll("").trim();     
	} 


	@Override public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(hasFocus()) {
					close();
				}
			}
		});
	}

	@Override public void getElements() {
		view = getView();
		close = (ImageView) view.findViewById(R.id.close);
		nameLabel = (TextView) view.findViewById(R.id.namalable);
		setName = (ImageView) view.findViewById(R.id.setname);
		myRanking = (TextView) view.findViewById(R.id.myranking);
		myPd = (TextView) view.findViewById(R.id.mypd);
		rankingList = (LinearLayout) view.findViewById(R.id.rankinglist);
		
		setName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText inputName = new EditText(GameActivity.instance);
				inputName.addTextChangedListener(new TextWatcher(){
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Replaces the text only when filtering changed it, and moves the cursor
						// to the end. The nested change event sees already filtered text, so the
						// recursion stops.
						String str = inputName.getText().toString();
						String  filtered = stringFilter(str); 
						if(!str.equals(filtered)){
							inputName.setText(filtered);
							inputName.setSelection(filtered.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				new AlertDialog.Builder(GameActivity.instance).setTitle("请输入新昵称")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputName)
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = inputName.getText().toString();
						// A filtered name of 1 to 8 characters is sent at once, a longer one shows
						// a toast, and an empty one does nothing.
						if(name != null && name.length() > 0){
							if(name.length() <= 8)
							{
								nameStr = name;
								startHttp();
							}
							else  Toast.makeText(GameActivity.instance,
									"不得超过8个字符。", Toast.LENGTH_LONG).show();
						}
					}
				}).show();
				
			}
		});
	}

	/**
	 * Clearing instance makes isOpen false, which also ends the reload cycle, and lets the next
	 * open inflate a new window.
	 */
	@Override public void hide() {
		CiaGuide.close();
		super.hide();
		mProgressDialog = null;
		instance = null;
	}

	@SuppressLint("StringFormatMatches")
	public void update() {
		if(getView() != null) {
			reload();
		}
	}
	
	/**
	 * Loops while isConnect is set. openUrl catches its own exceptions, so one pass normally
	 * clears the flag.
	 */
	public static class ConnectHttp extends Thread{
		@Override
		public void run() {
			while(isConnect){
				try{
					openUrl("http://ranking.example/rank/Update");
					isConnect = false;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}	
}
