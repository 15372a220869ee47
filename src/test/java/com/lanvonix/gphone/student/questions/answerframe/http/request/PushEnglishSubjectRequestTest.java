/*
 * Tests PushEnglishSubjectRequest against the local server. start fills stageId, wrongInfos and
 * name, then starts the request with a callback that records the request it was given and either
 * the response or the Error. Tests wait for that record while running the main looper, then
 * compare it, and the server's pushes list of received fields, with what was sent.
 */
package com.lanvonix.gphone.student.questions.answerframe.http.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.base.EXueELianBaseResponse;
import com.lanvonix.gphone.student.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PushEnglishSubjectRequestTest {
    private StubServer server;
    /**
     * result holds either an EXueELianBaseResponse or an Error, so one null check waits for both
     * outcomes. Atomic references let the callback's writes be read from the test thread.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<RequestBase> answeredRequest = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        Constants.host = "http://127.0.0.1:" + server.port();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PushEnglishSubjectRequest start() {
        PushEnglishSubjectRequest request = new PushEnglishSubjectRequest();
        request.stageId = "3";
        request.wrongInfos = "[{\"qid\":\"q1\"}]";
        request.name = "Unit 1";
        request.startRequest(EXueELianBaseResponse.class, new EXueELianBaseCallback<EXueELianBaseResponse>() {
            @Override
            protected void onResponse(RequestBase request, EXueELianBaseResponse response) {
                answeredRequest.set(request);
                result.set(response);
            }

            @Override
            public void onFail(RequestBase request, Error error) {
                answeredRequest.set(request);
                result.set(error);
            }
        });
        return request;
    }

    @Test
    public void postsItsFieldsAndHandsOnTheAnswer() throws Exception {
        PushEnglishSubjectRequest request = start();
        TestUtil.await(() -> result.get() != null);

        // The callback must be given the very request object that was started, not a copy.
        assertSame(request, answeredRequest.get());
        // A status code of 0 is what the server's reply must carry.
        assertEquals(0, ((EXueELianBaseResponse) result.get()).getStatus().getCode());
        // Exactly one push must reach the server, and its stageId, wrongInfos and name are the
        // strings start set.
        assertEquals(1, server.pushes.size());
        assertEquals("3", server.pushes.get(0).get("stageId").getAsString());
        assertEquals("[{\"qid\":\"q1\"}]", server.pushes.get(0).get("wrongInfos").getAsString());
        assertEquals("Unit 1", server.pushes.get(0).get("name").getAsString());
    }

    @Test
    public void anUnreachableServerCallsOnFail() throws Exception {
        server.stop();
        start();
        TestUtil.await(() -> result.get() != null);
        // The class is compared exactly, so the failure must be a plain Error and not a subclass.
        assertEquals(Error.class, result.get().getClass());
    }
}
