/*
 * Shows a help or info panel whose title and body text depend on the static showType chosen when
 * the window is opened. open records the type, builds the single shared instance if needed and
 * shows it, and getElements fills the text views from that type. Hiding clears the shared
 * instance, so each later open builds a new view that reflects the type passed at that time.
 */
package gui;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

public class LanguageSelector extends Window {
  private static LanguageSelector instance=null;
  /**
   * 1 selects the help text and 2 the info text; any other value leaves the layout's own text in
   * place.
   */
  static int showType;
  private View close;
  private LanguageSelector() { super(GameActivity.getLayoutResourceID("language_selector"),false); }
  public static void checkInstance() { if (instance==null) { instance=new LanguageSelector(); instance.inflate(); } }
  public static void close() { if (instance!=null) instance.hide(); }
  public static boolean isOpen() { return (instance!=null && WindowManager.isVisible(LanguageSelector.class.getName())); }

  public static void open(int showType) { 
	// showType is stored before the instance is built because getElements reads it; a call made
	// while the window is already visible is ignored, so its type is dropped.
	if (!isOpen()) { LanguageSelector.showType=showType; checkInstance(); instance.show(); } }
@Override
  public void addListeners() {
    close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (hasFocus()) { hide(); } } });
  }

  @Override
  public void getElements() {
    View v = getView();
        
    close = GameActivity.instance.findViewByName(v, "close");
    TextView helpTitle = (TextView)GameActivity.instance.findViewByName(v,"helpTitle");
    TextView helpInfo = (TextView)GameActivity.instance.findViewByName(v,"helpInfo");
    // Lets the long body text scroll inside its view instead of being cut off.
    helpInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
    
    if(showType==1)
    {
    	helpTitle.setText("游戏帮助");
    	helpInfo.setText("游戏简介：\n这是一款模拟经营游戏。在游戏中中，你将建造一座飞机场，用来处理进港和出港航班。吸引满载游客的飞机飞往你的岛屿，与此同时，你还需建造房屋。这会为你的机场带来乘客，这样你就可以用自己的飞机获得收入。再此，你还要修建旅馆与各种娱乐设施，用来维持机场周围的人脉，所有的建设都要相互去配合的发展，达到两者之间的平衡，这可是一个有趣又具有挑战的游戏。把整个岛屿建设成一个旅游的圣地。\n游戏特色：\n在这个类似模拟城市的游戏中，建造并管理你的城市岛屿\n- 让飞机从你的飞机库及候机楼飞出\n- 通过增加分数来解锁新的物品（如，另一种类型的飞机、新的大楼、跑道、酒店、自由女神像等炫酷的地标、魔天轮、疯狂转子等游客景点）\n- 使用你的航班追踪器来获取航班的最大利润\n- 让每一部飞机飞至遍布全球的目的地\n- 一款画面真实、精美的城市建造者游戏\n- 模拟游戏，把你简单的城镇打造成一个旅游城市岛屿天堂\n- 大量过关模式和奖品\n- 管理岛上的旅游业\n");
    }
    else if(showType==2)
    {
    	helpTitle.setText("游戏关于");
    	helpInfo.setText("开发商：示例工作室\n客服邮箱：support@studio.example\n示例客服电话：000-00000000\n示例客服QQ：000000000\n");
    }
  }

  @Override
  public void hide() { super.hide(); instance=null; }

}
