/*
 * A plain Serializable holder for a topic to publish. Which of content, tokens and productId
 * matter depends on type, and nothing here checks that they agree.
 */
package com.bravero.ymctoc.net.http.request;

import com.bravero.ymctoc.net.model.ProductPicTokens;

/**
 * A topic to publish: type 1 a text post with pictures (tokens), type 2 a product (productId).
 * topicId is set when an existing topic is edited.
 */
public class PublicTopicRequest extends BaseRequest {
    private static final long serialVersionUID = 1L;

    public int type;
    public String topicId;
    public String tagId;
    public String content;
    public String productId;
    public ProductPicTokens tokens;
}
