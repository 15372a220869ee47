/*
 * A POST request to the /q/pushEnglishSubject path. Its public fields carry a stage id,
 * wrong-question info and a paper name.
 */
package com.lanvonix.gphone.student.questions.answerframe.http.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

public class PushEnglishSubjectRequest extends EXueELianBaseRequest {

    //阶段id
    public String stageId;
    //错题信息
    public String wrongInfos;
    //试卷名称
    public String name;

    @Override
    protected RequestBase.HttpType httpType() {
        return RequestBase.HttpType.POST;
    }

    @Override
    protected String urlPath() {
        return "/q/pushEnglishSubject";
    }
}
