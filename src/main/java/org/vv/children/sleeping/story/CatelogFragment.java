/*
 * Shows one page of the story catalogue. It parses a bundled XML resource chosen by the page
 * number into Story objects, lists them in a custom font, and opens PlayActivity with the tapped
 * story. Rows whose audio file is not yet in the app's files directory show a download icon.
 * Tapping that icon checks connectivity and starts a background download that reports back through
 * a Handler, which drives a progress dialog and refreshes the list when the download ends. The
 * page must be set through newInstance before onCreate reads it, and doTask runs from onCreateView
 * once the ListView exists.
 */
package org.vv.children.sleeping.story;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.vv.business.DialogUtils;
import org.vv.business.DownloadService;
import org.vv.business.NetworkDetector;
import org.vv.vo.Story;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CatelogFragment extends Fragment {

	private static final String TAG = "CatelogFragment";
	
	/**
	 * What-codes start at 1<<12 = 4096 and count up, so MSG_DOWNLOAD_COMPLETE is 4100; they only
	 * need to differ from each other and from MSG_ERROR (9472).
	 */
	private static final int MSG_LOADING = (1<<12);
	private static final int MSG_LOADED = (1<<12)+1;
	private static final int MSG_DOWNLOAD_START = (1<<12)+2;
	private static final int MSG_DOWNLOAD_STEP = (1<<12)+3;
	private static final int MSG_DOWNLOAD_COMPLETE = (1<<12)+4;
	
	private static final int MSG_ERROR = 9472;

	
	/**
	 * 1-based page number from the arguments; it selects which org/vv/data/<page>.xml resource
	 * doTask parses.
	 */
	int page;

	/**
	 * Backing data for MyAdapter; filled by doTask and read by getCount, getItem and getView.
	 */
	List<Story> list = new ArrayList<Story>();

	private Typeface mFace;

	ListView lvCatelog;
	MyAdapter adapter;

	/**
	 * Progress dialog of the latest download; it is replaced on each call to download and
	 * dismissed by the handler on completion or error.
	 */
	ProgressDialog pd;

	/**
	 * Keeps the page in the arguments bundle rather than a field, so the value is restored when
	 * the framework recreates the fragment through its no-argument constructor.
	 */
	public static CatelogFragment newInstance(int page) {
		CatelogFragment fragment = new CatelogFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is non-null only when the fragment was built through newInstance.
		page = getArguments().getInt("page");
		
		// Loaded once here and applied to each newly inflated row in MyAdapter.getView.
		mFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/hksnt.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_catelog, container,false);

		lvCatelog = (ListView) view.findViewById(R.id.lv_catelog);
		lvCatelog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The adapter's getItem returns the Story stored in list; passing it to putExtra
				// requires Story to be Serializable or Parcelable.
				Story story = (Story) parent.getAdapter()
						.getItem(position);
				
				Intent intent = new Intent(getActivity(),
						PlayActivity.class);
				intent.putExtra("story", story);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.view_move_left_show,
						R.anim.view_move_left_hide);

			}

		});
		
		// Must run after lvCatelog is assigned, because doTask ends by setting the adapter on it.
		doTask();

		return view;
	}

	// 下载故事语音
	public void download(final String url,final String txtName) {
		
		// The dialog is created on the calling thread before the worker starts, because the
		// handler cases for this download's messages read pd.
		pd = new ProgressDialog(getActivity());
		pd.setTitle("提示信息");
		pd.setMessage("发送下载请求...");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setProgress(0);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		// Network work runs off the main thread; every UI change is posted through handler instead
		// of being made directly here.
		new Thread(()->{
			DownloadService ds = new DownloadService();
			Message msg = handler.obtainMessage();
			msg.what = MSG_DOWNLOAD_START;
			msg.obj = "缓存故事语音";
			handler.sendMessage(msg);
			
			// Saves as <txtName>.mp3 in getFilesDir(), the same path getView checks, so once the
			// list refreshes a finished file hides its row's download icon.
			ds.downloadFileByRandomAccess(url, getContext().getFilesDir(), txtName+".mp3", new DownloadService.DownloadProcessCallBack() {
				
				@Override
				public void updateProcess(int percent,long size) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_DOWNLOAD_STEP;
					msg.arg1 = percent;
					handler.sendMessage(msg);
					
					// Completion is inferred from a 100 percent report: a step message with arg1 =
					// 100 is followed by MSG_DOWNLOAD_COMPLETE, which dismisses the dialog and
					// refreshes the list.
					if(percent==100)
						handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
				}
				
				@Override
				public void error() {
					// Lets the handler close the dialog and show the error toast on its own
					// thread.
					handler.sendEmptyMessage(MSG_ERROR);
				}
			});
		}).start();
		
	}

	/**
	 * Builds a DOM from the page's classpath resource and turns each <s> element into a Story from
	 * its name, txt, mp3 and tip attributes, in document order. getAttribute yields an empty
	 * string for a missing attribute, and parse exceptions are only printed.
	 */
	private void doTask() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		Document doc = null;
		try {
			System.out.println("==================>>>>>>>>>>>>"+page);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(getClass().getClassLoader().getResourceAsStream("org/vv/data/"+page+".xml"));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// 获取根节点
		Element root = doc.getDocumentElement();
		
		// getElementsByTagName matches <s> at any depth, not just direct children of the root.
		NodeList nodes = root.getElementsByTagName("s");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			String name = element.getAttribute("name");
			String txtName = element.getAttribute("txt");
			String fileName = element.getAttribute("mp3");
			String tip = element.getAttribute("tip");
			
			Story story = new Story(name,txtName,fileName,tip);
			list.add(story);
		}

		// MyAdapter reads list directly, so it is created only after the loop has filled list.
		adapter = new MyAdapter(getActivity());
		lvCatelog.setAdapter(adapter);
	}

	/**
	 * Holds a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView tvName,tvTip;
		ImageView ivDownload;
	}
	
	class MyAdapter extends BaseAdapter{

		LayoutInflater inflater;
		
		public MyAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Story story = list.get(position);
			
			ViewHolder holder;
			View view;
			// A null convertView means there is no row to recycle: inflate one, look up its views
			// once and apply the font; otherwise reuse the holder stored in its tag.
			if(convertView==null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.catelog_list_item, null, false);
				
				holder.tvName = (TextView) view.findViewById(R.id.tv_name);
				holder.tvTip = (TextView) view.findViewById(R.id.tv_tip);

				holder.tvName.setTypeface(mFace);
				holder.tvTip.setTypeface(mFace);
				
				holder.ivDownload = (ImageView) view.findViewById(R.id.iv_download);
				
				view.setTag(holder);
				
			}else{
				view = convertView;
				
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvName.setText(story.getName());
			holder.tvTip.setText(story.getTip());
			// Captures this row's story; the listener is rebuilt on every bind, so a recycled row
			// downloads the story it now shows.
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isOnLine = NetworkDetector.detect(getActivity());
					if(isOnLine){
						// The remote address is URLROOT followed by the story's mp3 attribute,
						// while the local file name comes from txtName.
						download(Commons.URLROOT+story.getMp3(),story.getTxtName());
					}else{
						DialogUtils.showOnlineDialog(getActivity(), "提示", "网络状态不佳，只能使用部分离线数据，是否现在设置网络？");
					}
				}
			};
			
			// Both branches set visibility because a recycled row may carry the other state from a
			// previous story.
			if(new File(getContext().getFilesDir(), story.getTxtName()+".mp3").exists()){
				holder.ivDownload.setVisibility(View.GONE);
			}else{
				holder.ivDownload.setVisibility(View.VISIBLE);
				holder.ivDownload.setOnClickListener(listener);
			}
			
			return view;
		}
		
	}
	
	/**
	 * The Handler is built on the thread that creates the fragment, so its callback runs there;
	 * worker threads only post messages to it.
	 */
	Handler handler = new Handler(new MyHandlerCallback());
	
	class MyHandlerCallback implements Handler.Callback{
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// MSG_LOADING and MSG_LOADED both dismiss any open dialog and refresh the list,
			// differing only in order.
			switch (msg.what) {
			case MSG_LOADING:
				adapter.notifyDataSetChanged();
				if(pd != null && pd.isShowing())
					pd.dismiss();
				break;
			case MSG_LOADED:
				
				if(pd != null && pd.isShowing())
					pd.dismiss();
				
				adapter.notifyDataSetChanged();
				break;
				
			// These cases use pd without a null check, relying on download having created the
			// dialog before posting.
			case MSG_DOWNLOAD_START:
				String msgInfo = (String) msg.obj;
				pd.setMessage(msgInfo);
				
				break;
			case MSG_DOWNLOAD_STEP:
				int percent = msg.arg1;
				pd.setProgress(percent);
				
				break;
			case MSG_DOWNLOAD_COMPLETE:
				if(pd != null && pd.isShowing())
					pd.dismiss();
				
				adapter.notifyDataSetChanged();
				
				break;
				
			case MSG_ERROR:
				
				if(pd != null && pd.isShowing())
					pd.dismiss();
				
				// The toast takes its context and the error0 text from the dialog.
				Toast.makeText(pd.getContext(), pd.getContext().getString(R.string.error0), Toast.LENGTH_SHORT).show();
				
				break;
				
			default:
				break;
			}
			
			
			// Returning true marks every message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
		
	}
	
}
