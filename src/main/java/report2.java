/*
 * Runs a JavaFX target game: pressing start zeroes the score, attaches a click handler to the main
 * canvas and starts a timer whose ticks each redraw the background and place the target at a
 * random spot. Clicks are scored by squared distance from the current target centre. Each click is
 * also marked as a green dot on the small canvas beside the controls. The 11th tick removes the
 * click handler, writes the player's name and score on the canvas, and re-enables the controls.
 * The menu picks which background image later redraws use.
 */
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class report2 extends Application {
	//[絵画関係]
	Canvas cv = new Canvas(500, 281);
	Canvas cv2 = new Canvas(181,181);
	/**
	 * Last click position, written by the mouse handler and read by drawCanvas4.
	 */
	double mx,my;
	GraphicsContext gc = cv.getGraphicsContext2D();
	GraphicsContext gc2 = cv2.getGraphicsContext2D();
	Image img1 = new Image("mato3.png");
	Image img2 = new Image("mato2.png");


	Image img3 = new Image("mati2.jpg");
	Image img4 = new Image("mori2.jpg");


	/**
	 * Centre of the current target, set on each timer tick and read when scoring clicks.
	 */
	int rand = 0;
	int rand2 = 0;
	/**
	 * Background selector: 1 draws img4, any other value draws img3.
	 */
	int ID = 0;

	//[ラベルボタン等関係]
	Label lb1 = new Label("黄：0 赤：0 青：0 黒：0 白：0");
	Label lb2 = new Label("得点=");
	Button bt1 = new Button("開始");
	Button bt2 = new Button("結果をリセット");
	TextField tf = new TextField();


	MyEventHandler mousehandler = new MyEventHandler();


	@Override
	public void start(Stage stage) throws Exception {
		Label lb = new Label("10回現れる的をクリックして点数を稼ごう\n真ん中に近いほど点数が上がる！\n配点→黄：5点　赤：4点　青：3点　黒：2点　白：1点");

		//メニュー
		Label label1 = new Label("プレイヤーネーム");
		MenuBar bar = new MenuBar();
		bar.setBackground(new Background(
				new BackgroundFill(Color.LIGHTGRAY, null, null)));
		Menu menu = new Menu("背景変更");
		MenuItem item = new MenuItem("森");
		MenuItem item1 = new MenuItem("街");
		item.setId("mati");
		item1.setId("mura");
		bar.getMenus().add(menu);
		ObservableList<MenuItem> obt_item = menu.getItems();
		obt_item.add(item);
		obt_item.add(item1);

		//通常の背景
		drawCanvas2();
		gc.drawImage(img3, 0, 0);


		//ボタンイベント
		MyEventHandler2 handler = new MyEventHandler2();
		bt1.addEventHandler(ActionEvent.ANY, handler);

		//ボタンイベント2
		MyEventHandler3 handler1 = new MyEventHandler3();
		bt2.addEventHandler(ActionEvent.ANY, handler1);

		//メニューイベント
		MyEventHandler4 handler2 = new MyEventHandler4();
		menu.addEventHandler(ActionEvent.ANY, handler2);

		//ボーダーペイン
		BorderPane pane = new BorderPane();
		pane.setTop(bar);

		//各ノード宣言　を下から
		HBox hb1 =new HBox();
		ObservableList<Node> obt_hb1 =hb1.getChildren();
		obt_hb1.add(bt1);
		obt_hb1.add(bt2);

		VBox vb1 =new VBox();
		ObservableList<Node> obt_vb1 = vb1.getChildren();
		obt_vb1.add(label1);
		obt_vb1.add(tf);
		obt_vb1.add(hb1);
		obt_vb1.add(lb1);
		obt_vb1.add(lb2);

		HBox hb2 =new HBox();
		ObservableList<Node> obt_hb2 =hb2.getChildren();
		obt_hb2.add(vb1);
		obt_hb2.add(cv2);

		VBox vb2 = new VBox();
		ObservableList<Node> obt_vb2 = vb2.getChildren();
		vb2.setBackground(new Background(
				new BackgroundFill(Color.PINK, null, null)));
		obt_vb2.add(pane);
		obt_vb2.add(lb);
		obt_vb2.add(cv);
		obt_vb2.add(hb2);

		Scene scene = new Scene(vb2);
		stage.setScene(scene);
		stage.setTitle("的あてゲーム");
		stage.show();



	}

	private void drawCanvas() {
		// Redrawing the whole background erases the previous target before the tick counter is
		// written on top.
		if (ID == 1) {
			gc.drawImage(img4, 0, 0);
		}else {gc.drawImage(img3, 0, 0);}

		gc.setFill(Color.PINK);
		gc.setFont(new Font("Century", 60));
		gc.fillText("" + ct, 25, 50);
	}
	int Ten =0;//得点
	private void drawCanvas5(){
		if (ID == 1) {
			gc.drawImage(img4, 0, 0);
		}else	{gc.drawImage(img3, 0, 0);}

		String name =tf.getText();
		// An empty name field is replaced by a fallback name.
		if(tf.getText().equals("")) {name ="名無し";}
		gc.setFill(Color.PINK);
		gc.setFont(new Font("Century",60));
		gc.fillText(name+"さんは\n"+Ten+"点でした。", 80, 150);
	}

	private void drawCanvas2() {
		gc2.drawImage(img2, 10, 10);
	}
	private void drawCanvas3() {
		// 全面ピンクで塗りつぶす処理

		gc2.setFill(Color.PINK);
		// Sized from the 500x281 main canvas, so the fill covers all of the 181x181 small canvas.
		gc2.fillRect(0, 0, cv.getWidth(), cv.getHeight());


	}
	private void drawCanvas4() {
		// クリック位置を的の縮小図上に打つ
		gc2.setFill(Color.GREEN);
		// Maps the click to an offset from the target's top-left corner, scales it by 1.75 and
		// shifts it by 10, where img2 is drawn. A click on that corner lands at (10,10).
		gc2.fillOval(10 + (mx - (rand-img1.getWidth()/2))*1.75  ,10 + (my - (rand2-img1.getHeight()/2))*1.75 ,
				10, 10);
	}

	/**
	 * Hits per ring, in the label's order from yellow (innermost) to white.
	 */
	int count1 = 0;
	int count2 = 0;
	int count3 = 0;
	int count4 = 0;
	int count5 = 0;

	private class MyEventHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent event) {
			// The handler is registered for every mouse event type, so only clicks are processed
			// here.
			if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
				 mx = event.getX();
				 my = event.getY();
				drawCanvas();
				drawCanvas4();
				// The thresholds are squared radii 9, 18, 27, 36 and 45 px. A click 20 px from the
				// centre gives 400, which passes 324 and meets 729: blue, 3 points. Beyond 2025 no
				// ring counts.
				if ((rand-mx)*(rand-mx)+(rand2-my)*(rand2-my)<= 81) {
					count1++;
					Ten =Ten + 5;
				}else if ((rand-mx)*(rand-mx)+(rand2-my)*(rand2-my)<= 324) {
					count2++;
					Ten =Ten + 4;
				}else if ((rand-mx)*(rand-mx)+(rand2-my)*(rand2-my)<= 729) {
					count3++;
					Ten =Ten + 3;
				}else if ((rand-mx)*(rand-mx)+(rand2-my)*(rand2-my)<= 1296) {
					count4++;
					Ten =Ten + 2;
				}else if ((rand-mx)*(rand-mx)+(rand2-my)*(rand2-my)<= 2025) {
					count5++;
					Ten =Ten + 1;
				}



				lb1.setText("黄：" + count1 + "赤：" + count2 + "青：" + count3 + "黒：" + count4 + "白：" + count5);
				lb2.setText("得点=" + Ten);
			}
		}
	}

	private class MyEventHandler2 implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			count1 = 0;
			count2 = 0;
			count3 = 0;
			count4 = 0;
			count5 = 0;
			Ten = 0;
			// Added on each start and removed on the 11th tick, so clicks only score while a round
			// runs.
			cv.addEventHandler(MouseEvent.ANY, mousehandler);
			lb1.setText("黄：" + count1 + "赤：" + count2 + "青：" + count3 + "黒：" + count4 + "白：" + count5);
			lb2.setText("得点=" + Ten);
			// Locking the buttons prevents a second timer or a mid-round reset.
			bt1.setDisable(true);
			bt2.setDisable(true);
			tf.setDisable(true);

			drawCanvas3();
			drawCanvas2();


			// A daemon timer does not keep the JVM alive after the window closes. The first tick
			// runs at once, then one every 2000 ms.
			timer = new Timer(true);//タイマー
			timer.schedule(new MyAnimation(), 0, 2000);//開始から
		}
	}

	private class MyEventHandler3 implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			count1 = 0;
			count2 = 0;
			count3 = 0;
			count4 = 0;
			count5 = 0;
			Ten =0;
			lb1.setText("黄：" + count1 + "赤：" + count2 + "青：" + count3 + "黒：" + count4 + "白：" + count5);
			lb2.setText("得点=" + Ten);
			drawCanvas3();
			drawCanvas2();
		}

	}

	private class MyEventHandler4 implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {

			// Item actions reach the handler registered on the Menu, and the event target is the
			// chosen item.
			MenuItem item = (MenuItem)event.getTarget();
			String id1 = item.getId();
			// The id "mati" selects img4 with ID 1, and "mura" selects img3 with ID 0, so later
			// redraws keep the chosen background.
			if(id1.equals("mati")) {
				gc.drawImage(img4, 0, 0);
				ID =1;
				}
			if(id1.equals("mura")) {gc.drawImage(img3, 0, 0);
			ID =0;
			}

		}

	}
	/**
	 * Ticks since start: ticks 1 to 10 each show a target, and tick 11 ends the round.
	 */
	int	ct = 0;
	Timer timer;

	private class MyAnimation extends TimerTask {
		@Override
		public void run() {
			// Each tick draws and sets the controls on the JavaFX thread.
			Platform.runLater(() -> {
			ct++;
			if (ct <= 10) {
				drawCanvas();
				// With a 500 px width, the x value falls in [50, 450). With a height of 281, y
				// falls in [50, 231).
				rand = (int) (50 + Math.random() * (cv.getWidth()-100));
				rand2 = (int) (50 + Math.random() * (cv.getHeight()-100));

				// Offset by half the image size so the target is centred on (rand, rand2).
				gc.drawImage(img1, rand-img1.getWidth()/2, rand2-img1.getHeight()/2);
			}
					// The 11th tick ends the round. ct returns to 0 so the next start counts from
					// 1 again; cancel stops this task, and timer.cancel ends the timer's thread.
					if(ct ==11) {
						ct =0;
						bt1.setDisable(false);
						bt2.setDisable(false);
						tf.setDisable(false);
						cv.removeEventHandler(MouseEvent.ANY, mousehandler);

						drawCanvas5();
						cancel();
						timer.cancel();}
			});
		}

	}

	public static void main(String[] args) {
		launch(args);
	}
}
