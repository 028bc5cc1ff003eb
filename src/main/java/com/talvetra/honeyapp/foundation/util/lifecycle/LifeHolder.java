/*
 * Tracks dialogs, popups, requests, handlers and event subscribers tied to one owner's lifetime so
 * they can be stopped together. Callers register objects with the add or track methods. Each
 * object is wrapped in a WeakObject, so the holder does not keep it reachable, and the remove
 * methods find the stored wrapper by the object's identity. lifeBegin and registerEventSubscribers
 * register every live subscriber that is not yet registered. lifeEnd dismisses, cancels, clears
 * and unregisters the live tracked objects, and skips entries whose referent has been collected.
 */
package com.talvetra.honeyapp.foundation.util.lifecycle;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.widget.PopupWindow;

import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.HttpRequest;
import com.talvetra.honeyapp.event.base.BaseEventSubscriber;

import java.util.ArrayList;
import java.util.HashSet;

public class LifeHolder {
    static final String  TAG=LifeHolder.class.getSimpleName();

    /**
     * Each set holds WeakObject wrappers, which hash by the referent's identity hash code and
     * compare by referent identity, so adding the same object twice keeps one entry.
     */
    HashSet<WeakObject<Dialog>> dialogs = new HashSet<>();
    HashSet<WeakObject<PopupWindow>> popupWindows = new HashSet<>();
    HashSet<WeakObject<ApiRequest>> requests = new HashSet<>();
    HashSet<WeakObject<HttpRequest>> apiCalls = new HashSet<>();
    HashSet<WeakObject<Handler>> handlers = new HashSet<>();
    HashSet<WeakObject<BaseEventSubscriber>> eventSubscribers = new HashSet<>();

    public void addDialog(Dialog dialog){
        dialogs.add(new WeakObject<Dialog>(dialog));
    }
    public void addPopupWindow(PopupWindow popupWindow){
        popupWindows.add(new WeakObject<PopupWindow>(popupWindow));
    }
    public void addRequest(ApiRequest requeset){
        requests.add(new WeakObject<ApiRequest>(requeset));
    }
    public void addApiCall(HttpRequest requeset){
        apiCalls.add(new WeakObject<HttpRequest>(requeset));
    }
    public void addHandler(Handler handler){
        handlers.add(new WeakObject<Handler>(handler));
    }
    public void addEventSubscriber(BaseEventSubscriber subscriber){
        eventSubscribers.add(new WeakObject<BaseEventSubscriber>(subscriber));
    }



    /**
     * A new wrapper finds the stored one because equality is by the wrapped object's identity, not
     * by the wrapper itself; removing an object that was never added does nothing.
     */
    public void removeDialog(Dialog dialog){
        dialogs.remove(new WeakObject<Dialog>(dialog));
    }
    public void removePopupWindow(PopupWindow popupWindow){
        popupWindows.remove(new WeakObject<PopupWindow>(popupWindow));
    }
    public void removeRequest(ApiRequest requeset){
        requests.remove(new WeakObject<ApiRequest>(requeset));
    }
    public void removeApiCall(HttpRequest requeset){
        apiCalls.remove(new WeakObject<HttpRequest>(requeset));
    }
    public void removeHandler(Handler handler){
        handlers.remove(new WeakObject<Handler>(handler));
    }
    public void removeEventSubscriber(BaseEventSubscriber subscriber){
        eventSubscribers.remove(new WeakObject<BaseEventSubscriber>(subscriber));
    }


    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread; tracking it lets lifeEnd clear its queued work.
     */
    public Handler createHandler(){
        Handler handler = new Handler();
        addHandler(handler);
        return handler;
    }


    /**
     * Returns its argument so tracking can be folded into an assignment.
     */
    public Handler trackHandler(Handler handler){
        addHandler(handler);
        return handler;
    }

    /**
     * Iterates a snapshot list so the set may be changed inside the loop; HashSet order is
     * unspecified, so the reverse index gives no defined order. The isRegistered check makes
     * repeated calls skip subscribers that are already registered.
     */
    public void registerEventSubscribers(){
        if(eventSubscribers.size()>0){
            ArrayList<WeakObject<BaseEventSubscriber>> subscribers = new ArrayList<>(eventSubscribers);
            for(int i = subscribers.size()-1;i>=0;i--){
                WeakObject<BaseEventSubscriber> obj = subscribers.get(i);
                if(obj.get()==null){
                    eventSubscribers.remove(obj.get());
                }else{
                    if(!obj.get().isRegistered()){
                        obj.get().register();
                    }
                }
            }
        }
        Log.d(TAG, "registerEventSubscribers, size:");
    }
    /**
     * Unregisters only live subscribers whose isRegistered returns true.
     */
    public void unregisterEventSubscribers(){
        if(eventSubscribers.size()>0){
            ArrayList<WeakObject<BaseEventSubscriber>> subscribers = new ArrayList<>(eventSubscribers);
            for(int i = subscribers.size()-1;i>=0;i--){
                WeakObject<BaseEventSubscriber> obj = subscribers.get(i);
                if(obj.get()==null){
                    eventSubscribers.remove(obj.get());
                }else{
                    if(obj.get().isRegistered()){
                        obj.get().unregister();
                    }
                }
            }
        }
        Log.d(TAG, "unregisterEventSubscribers, size:");
    }

    /**
     * Runs the same registration pass as registerEventSubscribers and also logs each subscriber it
     * registers; subscribers added after this call wait for another pass.
     */
    public void  lifeBegin(){
        Log.d(TAG, "lifeBegin");

        if(eventSubscribers.size()>0){
            ArrayList<WeakObject<BaseEventSubscriber>> subscribers = new ArrayList<>(eventSubscribers);
            for(int i = subscribers.size()-1;i>=0;i--){
                WeakObject<BaseEventSubscriber> obj = subscribers.get(i);
                if(obj.get()==null){
                    eventSubscribers.remove(obj.get());
                }else{
                    if(!obj.get().isRegistered()){
                        obj.get().register();
                        Log.d(TAG, "register EventSubscriber:" + obj.get());
                    }
                }
            }
        }

    }

    /**
     * Dismisses showing dialogs and popups, cancels running ApiRequests and HttpRequests, drops pending handler
     * work and unregisters subscribers, in that order.
     */
    public void lifeEnd(){
        Log.d(TAG, "lifeEnd");
        // Only dialogs that are still showing are dismissed; a dialog that is already closed is
        // left as it is.
        if(dialogs.size()>0){
            ArrayList<WeakObject<Dialog>> dialogObjs = new ArrayList<>(dialogs);
            for(int i = dialogObjs.size()-1;i>=0;i--){
                WeakObject<Dialog> obj = dialogObjs.get(i);
                if(obj.get()==null){
                    dialogs.remove(obj.get());
                }else{
                    if(obj.get().isShowing()) {
                        obj.get().dismiss();
                        Log.d(TAG, "dismiss Dialog:" + obj.get());
                    }

                }
            }
        }

        if(popupWindows.size()>0){
            ArrayList<WeakObject<PopupWindow>> popupWindowsObjs = new ArrayList<>(popupWindows);
            for(int i = popupWindowsObjs.size()-1;i>=0;i--){
                WeakObject<PopupWindow> obj = popupWindowsObjs.get(i);
                if(obj.get()==null){
                    popupWindows.remove(obj.get());
                }else{
                    if(obj.get().isShowing()) {
                        obj.get().dismiss();
                        Log.d(TAG,"dismiss PopupWindow:"+obj.get());
                    }
                }
            }
        }

        // Cancels only requests whose isRunning is true; finished requests stay in the set.
        if(requests.size()>0){
            ArrayList<WeakObject<ApiRequest>> requestObjs = new ArrayList<>(requests);
            for(int i = requestObjs.size()-1;i>=0;i--){
                WeakObject<ApiRequest> obj = requestObjs.get(i);
                if(obj.get()==null){
                    requests.remove(obj.get());
                }else{
                    if(obj.get().isRunning()) {
                        obj.get().cancel();
                        Log.d(TAG,"cancel Requeset:"+obj.get());
                    }
                }
            }
        }

        // HttpRequest entries are also walked through a snapshot; cleared references and calls
        // that are not running are skipped.
        for(WeakObject<HttpRequest> obj : new ArrayList<>(apiCalls)){
            HttpRequest call = obj.get();
            if(call!=null && call.isRunning()) {
                call.cancel();
            }
        }

        if(handlers.size()>0){
            ArrayList<WeakObject<Handler>> handlerObjs = new ArrayList<>(handlers);
            for(int i = handlerObjs.size()-1;i>=0;i--){
                WeakObject<Handler> obj = handlerObjs.get(i);
                if(obj.get()==null){
                    handlers.remove(obj.get());
                }else{
                    // A null token removes every pending callback and message on this handler,
                    // whatever posted them, so delayed work cannot run after the owner ends.
                    obj.get().removeCallbacksAndMessages(null);
                    Log.d(TAG,"clear Handler:"+obj.get());
                }
            }
        }

        // None of the sets is emptied by lifeEnd, so live objects stay tracked and a later
        // lifeBegin registers these subscribers again.
        if(eventSubscribers.size()>0){
            ArrayList<WeakObject<BaseEventSubscriber>> subscribers = new ArrayList<>(eventSubscribers);
            for(int i = subscribers.size()-1;i>=0;i--){
                WeakObject<BaseEventSubscriber> obj = subscribers.get(i);
                if(obj.get()==null){
                    eventSubscribers.remove(obj.get());
                }else{
                    if(obj.get().isRegistered()) {
                        obj.get().unregister();
                        Log.d(TAG,"unregister EventSubscriber:"+obj.get());
                    }
                }
            }
        }
    }
}
