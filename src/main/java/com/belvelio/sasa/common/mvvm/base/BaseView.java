package com.belvelio.sasa.common.mvvm.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.nio.packet.SendPacket;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Model (repository) of a view model: sends its HTTP requests and TCP packets. Requests still
 * running when the view model is cleared are cancelled by release(), and their replies dropped.
 */
public class BaseView {

    private final CompositeDisposable calls = new CompositeDisposable();

    /** Sends the request; observer gets the reply on the main thread. */
    public void request(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        calls.add(HttpClient.getInstance().sendRequest(request, observer));
    }

    public void execute(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        request(request, observer);
    }

    public void sendRequest(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        request(request, observer);
    }

    public void send(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        request(request, observer);
    }

    public void executeRequest(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        request(request, observer);
    }

    public void requestHttp(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        request(request, observer);
    }

    /** Sends the packet over the IM connection; observer (may be null) gets the server's reply. */
    @SuppressWarnings("unchecked")
    public void sendPacket(SendPacket packet, TcpObserver observer) {
        if (observer != null) {
            packet.setObserver(observer);
        }
        PacketSender.send(packet);
    }

    public void sendTcp(SendPacket packet, TcpObserver observer) {
        sendPacket(packet, observer);
    }

    /** Cancels the requests still running. */
    public void release() {
        calls.clear();
    }
}
