/*
 * A rating activity with a title and one nested question. RateQuestionBean carries the question's
 * id as a string and its text, both read-only.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;

/**
 * 作用: 评分活动 (/rating/rate/rateQuestion/recommend)
 **/
public class RatingReqBean implements Serializable {
    private String title;
    private RateQuestionBean rateQuestion;

    public String getTitle() {
        return title;
    }

    public RateQuestionBean getRateQuestion() {
        return rateQuestion;
    }

    public static class RateQuestionBean implements Serializable {
        private String id;
        private String question;

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }
    }
}
