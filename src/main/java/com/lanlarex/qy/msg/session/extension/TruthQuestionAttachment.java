/*
 * Carries a truth-question chat attachment with two question slots, each with its own list of
 * answers, and turns it into a JSON object and back. The constructor tags it with type 5 through
 * CustomAttachment. packData writes the five fields under the same keys that parseData reads back,
 * and parseData rebuilds each answer from its answer_id and content.
 */
package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.msg.session.bean.TruthAnswer;

import java.util.ArrayList;
import java.util.List;

import app.core.Logger;

/**
 * 真心话
 */
public class TruthQuestionAttachment extends CustomAttachment {

    public TruthQuestionAttachment() {
        // The type code 5 goes to the parent, which uses it to identify this attachment kind.
        super(5);
    }

    private int question_id;
    private String question;
    private List<TruthAnswer> answers;
    private String question2;
    private List<TruthAnswer> answers2;

    public List<TruthAnswer> getAnswers() {
        return answers;
    }

    public List<TruthAnswer> getAnswers2() {
        return answers2;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestion2() {
        return question2;
    }

    public int getQuestion_id() {
        return question_id;
    }

    /**
     * question_id, question, answers, question2 and answers2 are written. The answer lists are put
     * in as-is, as TruthAnswer objects, not converted to a JSONArray first.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();

        data.put("question_id", question_id);
        data.put("question", question);
        data.put("answers", answers);
        data.put("question2", question2);
        data.put("answers2", answers2);

        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // getInteger returns an Integer, so a missing question_id fails on unboxing and goes
            // to the catch block. The remaining fields are then left unparsed.
            question_id = data.getInteger("question_id");
            question = data.getString("question");
            // The list is replaced only when the key holds an array. If the array is absent,
            // whatever list the field already held is kept.
            JSONArray answerArray = data.getJSONArray("answers");
            if (answerArray != null) {
                answers = new ArrayList<>();
                for (int i = 0; i < answerArray.size(); i++) {
                    // Each element must be a JSON object with answer_id and content. Any other
                    // element makes the cast throw, which ends parsing at that point.
                    JSONObject ans = (JSONObject) answerArray.get(i);
                    TruthAnswer answer = new TruthAnswer();
                    answer.setAnswer_id(ans.getInteger("answer_id"));
                    answer.setContent(ans.getString("content"));
                    answers.add(answer);
                }
            }
            question2 = data.getString("question2");
            JSONArray answerArray2 = data.getJSONArray("answers2");
            if (answerArray2 != null) {
                answers2 = new ArrayList<>();
                for (int i = 0; i < answerArray2.size(); i++) {
                    JSONObject ans = (JSONObject) answerArray2.get(i);
                    TruthAnswer answer = new TruthAnswer();
                    answer.setAnswer_id(ans.getInteger("answer_id"));
                    answer.setContent(ans.getString("content"));
                    answers2.add(answer);
                }
            }
        }catch (Exception e){
            // The error is logged and not rethrown. Fields parsed before the failure keep their
            // new values, and later ones keep their old ones.
            Logger.getInstance().logError(e);
        }
    }

    public void setAnswers(List<TruthAnswer> answers) {
        this.answers = answers;
    }

    public void setAnswers2(List<TruthAnswer> answers2) {
        this.answers2 = answers2;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }
}
