/*
 * Base fragment that builds its view through createContentView and then runs initView,
 * initListener and initData once the activity is created. It stays registered with EventBus from
 * onCreate until onDestroy. Most lifecycle callbacks are also passed to the ListLoader taken from
 * EventTracker in onCreate, whenever one is set. getView and findView both work on rootView, the
 * view made by createContentView, and getContext falls back to the Context saved in onAttach.
 */
package com.ralvodor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.tracker.worker.TrackablePage;

public abstract class FrameBaseFragment extends Fragment implements View.OnClickListener, TrackablePage {

    private String name;

    protected View rootView;

    private Context context ;

    @Nullable
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackerWorker(EventTracker.getInstance().getWorker());
        // name starts as the simple class name, so a setName call made before onCreate is
        // overwritten here.
        name = getClass().getSimpleName();
        EventBus.register(this);
    }

    ListLoader trackerWorker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tracker is notified before the content view exists.
        if(null != trackerWorker)
            trackerWorker.onCreateView(this,savedInstanceState);
        rootView = createContentView(inflater,container);
        return rootView;
    }
    /**
     * 创建 fragment view
     *
     * @param inflater  Inflater
     * @param container The container
     * @return View
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are looked up first, then listeners are attached to them, then data
        // is loaded into them.
        initView();
        initListener();
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context ;
    }

    @Override
    public Context getContext() {
        // Falls back to the Context saved in onAttach when the framework returns null.
        return super.getContext()!=null? super.getContext():context;
    }

    /**
     * 初始化所有控件
     */
    protected abstract void initView();

    /**
     * 初始化所有监听器
     */
    protected abstract void initListener();

    /**
     * 初始化所有数据
     */
    protected abstract void initData();

    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller; rootView
     * must already be set.
     */
    protected <T extends View> T findView(int id) {
        return (T)rootView.findViewById(id);
    }


    protected <T extends View> T findViewIn(View view, int id) {
        return view.findViewById(id);
    }

    //接收eventbus回调，业务方可重写此方法
    public void onEvent2(Object... args) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        if(null != trackerWorker){
            trackerWorker.onDestroy(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(null != trackerWorker){
            trackerWorker.onStop(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != trackerWorker){
            trackerWorker.onPause(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(null != trackerWorker){
            trackerWorker.onStart(this);
        }
    }

    /**
     * getContext() must be an Activity, or the cast throws.
     */
    protected void setWindowBackground(int resId){
        ((Activity)getContext()).getWindow().setBackgroundDrawableResource(resId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onEvent2 runs with no arguments on every resume, before the tracker's onResume, so
        // overrides must accept an empty args array.
        onEvent2();

        if(null != trackerWorker){
            trackerWorker.onResume(this);
        }
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null != trackerWorker){
            trackerWorker.onSaveInstanceState(this,outState);
        }
    }

    @Override
    public void setTrackerWorker(ListLoader worker) {
        this.trackerWorker = worker;
    }

    @Nullable
    @Override
    public ListLoader getTrackerWorker() {
        return this.trackerWorker;
    }

    @Override
    public String getPageName() {
        // Always the class's simple name, whatever setName has stored.
        return getClass().getSimpleName();
    }

    /**
     * This changes only the value that getName returns.
     */
    public FrameBaseFragment setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }
}
