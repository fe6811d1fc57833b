/*
 * Registers the server's handlers for private chats, notifications and trade reminders,
 * bargaining, swaps and topics, all working on records kept as maps in the Store's tables and
 * answering with Call.ok or Call.fail maps. register seeds the tags and the official account
 * before adding the handlers. Sending a chat message, a notification or a reminder raises the
 * receiver's unread counts in the Store, and the list or talk handlers lower them again when their
 * records are shown. A bargain or swap goes through its states (an offer, then the seller's
 * answer) before its checkout handler builds an order through OrderCommands at the agreed or
 * remaining price.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages and topics: private chats (sessions and their messages), notifications, trade
 * reminders, bargaining and swapping (permute) talks, the unread counts and push ids, and the
 * topics with their tags, comments and favourites.
 * <p>
 * Tables (records keep user ids; answers show users through Records.user):
 * <ul>
 * <li>"chat_sessions": {members [a, b], lastContent, lastAt, unread {userId: n}, removed [userIds]};
 * "chat_messages": {sessionId, senderId, receiverId, content, sentAt, pic (BaseImage), audio
 * (AudioToken), productId, orderId, refundId, sys (SysPrivateMsg), robot (RobotMsg)}.</li>
 * <li>"notifications": {userId (who reads it), type (YMNotificationMsg.NotificationType name),
 * fromId, titile, content, goodsId, topicId, target, urlNotification, notifyTime, unRead};
 * "trade_reminds": {userId, tradMsgType (TransactionRemind.TradeMsgType name), fromId, content,
 * tradeTime, unRead, orderId, refundId, bargainMessageId, urlTrade}. Other areas add theirs with
 * {@link #notify} and {@link #remind}.</li>
 * <li>"bargain_talks": {productId, buyerId, sellerId}; "bargain_messages": {talkId, userType
 * (1 buyer, 2 seller, 3 the system), senderId, bargainState, buyerPrice, sellerPrice,
 * bargainCause, content, bargainTime, answered}. buy_bargain_product answers the checkout (as
 * OrderCommands' buy_product does) of the product at the price the seller agreed to.</li>
 * <li>"permutes": {sellerId, buyerId, sellerProductIds, buyerProductIds, state (DRAFT, OPEN,
 * ACCEPTED, REJECTED)}; "permute_talks": {permuteId, userType, senderId, permuteState, content,
 * permuteTime, message (a chat message record for text, picture and voice)}. buy_permute_product
 * answers the checkout of the wanted products once the seller agreed, the offered products'
 * price taken off.</li>
 * <li>"tags" (fixed: {content, icon}), "topics": {publicerId, type (1 text with pictures, 2 a
 * product), content, tagId, images, productId, createdAt, isTop}, "topic_comments": {topicId,
 * userId, receiverId, contentTxt, topicCommentType, topicCommentPic, createdAt},
 * "topic_favorites": {userId, topicId}, "push_ids": by user id.</li>
 * </ul>
 * Unread counts (Store): msg (private chats), trade (of which bargain), noti (of which
 * commentSession); reading a list or a talk clears what it showed.
 */
final class MessageCommands {
    /** A user who is blocked by the other side (SysConstant.ERROR_CODE_USER_BLOCK). */
    static final int USER_BLOCKED = 6000;
    private static final String BARGAIN_RULES = "双方同意价格后，买家可按侃价价格下单。《侃价说明》";
    private static final String PERMUTE_RULES = "卖家同意置换后，买家可下单完成置换。《置换说明》";

    private MessageCommands() {
    }

    /** The official account (ContactBraveroActivity opens a chat with this id); it answers by its robot. */
    static final String OFFICIAL_ACCOUNT = "704833";

    static void register(BackendServer server) {
        seedTags(server);
        server.store.table("users").put(OFFICIAL_ACCOUNT, Call.ok("id", OFFICIAL_ACCOUNT, "nickname", "官方客服",
                "officialAccount", true));
        registerChats(server);
        registerReminders(server);
        registerBargains(server);
        registerPermutes(server);
        registerTopics(server);
    }

    // ---- private chats ----

    private static void registerChats(BackendServer server) {
        server.register("get_private_message_list", true, call -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> session : newest(call.store.all("chat_sessions"), "lastAt")) {
                if (members(session).contains(call.userId()) && !list(session, "removed").contains(call.userId())) {
                    out.add(Call.ok("id", session.get("id"),
                            "user", person(call.store, other(session, call.userId())),
                            "content", session.get("lastContent"),
                            "time", session.get("lastAt"),
                            "unRead", unreadOf(session, call.userId()) > 0));
                }
            }
            return Call.ok("privateMessages", Call.page(out, call.intParam("last_id", 0), call.intParam("count", 20)));
        });
        server.register("get_private_message_talk", true, call -> {
            Map<String, Object> session = session(call.store, call.param("message_id"), call.userId(), call.param("friend_id"));
            String friendId = session != null ? other(session, call.userId()) : call.param("friend_id");
            if (friendId == null || call.store.get("users", friendId) == null) {
                return Call.fail(200, "这个用户不存在");
            }
            List<Map<String, Object>> messages = new ArrayList<>();
            if (session != null) {
                for (Map<String, Object> message : call.store.all("chat_messages")) {
                    if (session.get("id").equals(message.get("sessionId"))) {
                        messages.add(message);
                    }
                }
                readSession(call.store, session, call.userId());
            }
            List<Map<String, Object>> views = new ArrayList<>();
            for (Map<String, Object> message : tail(messages, call.intParam("last_id", 0), call.intParam("count", 20))) {
                views.add(chatMessage(call, message));
            }
            Map<String, Object> answer = Call.ok("receiver", person(call.store, friendId), "messagesTalking", views);
            if (blocked(call.store, friendId, call.userId())) {
                answer.put("errorCode", USER_BLOCKED);
                answer.put("serverMsg", "对方已将你拉黑，无法发送消息");
            }
            return answer;
        });
        server.register("send_message", true, call -> {
            String receiverId = call.param("receiver_id");
            if (receiverId == null || call.store.get("users", receiverId) == null || receiverId.equals(call.userId())) {
                return Call.fail(200, "请选择聊天对象");
            }
            if (blocked(call.store, receiverId, call.userId())) {
                return Call.fail(USER_BLOCKED, "对方已将你拉黑，无法发送消息");
            }
            Map<String, Object> pic = picture(call, call.param("image_token"));
            Map<String, Object> audio = json(call, call.param("audio_token"));
            String content = call.param("content", "").trim();
            List<String> productIds = new ArrayList<>();
            for (String id : call.param("product_id", "").split(",")) {
                if (!id.trim().isEmpty() && call.store.get("products", id.trim()) != null) {
                    productIds.add(id.trim());
                }
            }
            String orderId = existing(call.store, "orders", call.param("order_id"));
            String refundId = existing(call.store, "refunds", call.param("refund_id"));
            if (content.isEmpty() && pic == null && (audio == null || audio.get("audioToken") == null)
                    && productIds.isEmpty() && orderId == null && refundId == null) {
                return Call.fail(200, "内容不能为空");
            }
            Map<String, Object> session = session(call.store, call.param("message_id"), call.userId(), receiverId);
            if (session == null) {
                session = call.store.insert("chat_sessions", Call.ok("members", Arrays.asList(call.userId(), receiverId),
                        "unread", new LinkedHashMap<String, Object>(), "removed", new ArrayList<String>()));
            }
            for (String productId : productIds) {
                say(call.store, session, call.userId(), "[商品]", Call.ok("productId", productId));
            }
            if (orderId != null) {
                say(call.store, session, call.userId(), "[订单]", Call.ok("orderId", orderId));
            }
            if (refundId != null) {
                say(call.store, session, call.userId(), "[退款]", Call.ok("refundId", refundId));
            }
            if (pic != null) {
                say(call.store, session, call.userId(), "[图片]", Call.ok("pic", pic));
            }
            if (audio != null && audio.get("audioToken") != null) {
                audio.remove("unRead");
                say(call.store, session, call.userId(), "[语音]", Call.ok("audio", audio));
            }
            if (!content.isEmpty()) {
                say(call.store, session, call.userId(), content, Call.ok("content", content));
                Map<String, Object> receiver = call.store.get("users", receiverId);
                if (Boolean.TRUE.equals(receiver.get("officialAccount")) && !Boolean.TRUE.equals(session.get("humanService"))) {
                    // the official account's robot answers, and offers a person of the service
                    say(call.store, session, receiverId, "您好，请问有什么可以帮您？", Call.ok("content", "您好，请问有什么可以帮您？",
                            "robot", Call.ok("content", "没有解决您的问题？点此转人工服务", "blueContent", "转人工服务")));
                }
            }
            return Call.ok("messageId", session.get("id"));
        });
        server.register("request_customer_service", true, call -> {
            String friendId = call.param("friend_id");
            Map<String, Object> session = session(call.store, null, call.userId(), friendId);
            if (session == null) {
                return Call.fail(200, "请先发送消息");
            }
            session.put("humanService", true);
            say(call.store, session, null, "已为您转接人工客服，请稍候", Call.ok("sys",
                    Call.ok("content", "已为您转接人工客服，请稍候", "url", "")));
            return Call.ok();
        });
        server.register("remove_session", true, call -> {
            Map<String, Object> session = session(call.store, call.param("message_id"), call.userId(), call.param("friend_id"));
            if (session == null) {
                return Call.fail(200, "会话不存在");
            }
            readSession(call.store, session, call.userId());
            list(session, "removed").add(call.userId());
            return Call.ok();
        });
        server.register("update_push_id", true, call -> {
            call.store.table("push_ids").put(call.userId(), Call.ok("id", call.userId(),
                    "pushUserId", call.param("push_user_id"), "channelId", call.param("channel_id")));
            return Call.ok();
        });
        server.register("polling_msg", false, call -> {
            Map<String, Object> answer = Call.ok();
            if (call.user != null) {
                answer.put("newMsgCount", new LinkedHashMap<>(call.store.unread(call.user)));
            }
            if (call.intParam("is_groupon_page", 0) == 1) {
                answer.put("otherGroupon", otherGroupon(call));
            }
            return answer;
        });
    }

    /** The session by id (the user must be in it), else the one of the two users, else null. */
    static Map<String, Object> session(Store store, String id, String userId, String friendId) {
        Map<String, Object> session = store.get("chat_sessions", id);
        if (session != null && members(session).contains(userId)) {
            return session;
        }
        for (Map<String, Object> each : store.all("chat_sessions")) {
            List<String> members = members(each);
            if (friendId != null && members.contains(userId) && members.contains(friendId)) {
                return each;
            }
        }
        return null;
    }

    /** One message into the session: the other member gets it unread, and the session shows again. */
    private static Map<String, Object> say(Store store, Map<String, Object> session, String senderId,
            String summary, Map<String, Object> fields) {
        long now = Math.max(System.currentTimeMillis(), ((Number) session.getOrDefault("lastAt", 0L)).longValue() + 1);
        Map<String, Object> message = Call.ok("sessionId", session.get("id"), "senderId", senderId, "sentAt", now);
        message.putAll(fields);
        store.insert("chat_messages", message);
        session.put("lastContent", summary);
        session.put("lastAt", now);
        list(session, "removed").clear();
        for (String member : members(session)) {
            if (!member.equals(senderId)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> unread = (Map<String, Object>) session.get("unread");
                unread.put(member, unreadOf(session, member) + 1);
                store.addUnread(member, "msg", 1);
            }
        }
        return message;
    }

    private static void readSession(Store store, Map<String, Object> session, String userId) {
        int unread = unreadOf(session, userId);
        if (unread > 0) {
            lessUnread(store, userId, "msg", unread);
            @SuppressWarnings("unchecked")
            Map<String, Object> counts = (Map<String, Object>) session.get("unread");
            counts.put(userId, 0);
        }
    }

    private static Map<String, Object> chatMessage(Call call, Map<String, Object> message) {
        Map<String, Object> session = call.store.get("chat_sessions", (String) message.get("sessionId"));
        String senderId = (String) message.get("senderId");
        Map<String, Object> view = Call.ok("id", message.get("id"),
                "sender", senderId == null ? null : person(call.store, senderId),
                "receiver", person(call.store, senderId == null ? call.userId() : other(session, senderId)),
                "content", message.get("content"),
                "sentAt", message.get("sentAt"),
                "product", product(call.store, (String) message.get("productId")),
                "order", call.store.get("orders", (String) message.get("orderId")),
                "refund", call.store.get("refunds", (String) message.get("refundId")),
                "privateMsgPic", message.get("pic"),
                "sysPrivateMsg", message.get("sys"),
                "robotMsg", message.get("robot"));
        if (message.get("audio") != null) {
            Map<String, Object> audio = new LinkedHashMap<>(cast(message.get("audio")));
            audio.put("unRead", call.userId().equals(senderId) ? 1 : 0);
            view.put("privateMsgAudio", audio);
        }
        return view;
    }

    // ---- notifications and trade reminders ----

    private static void registerReminders(BackendServer server) {
        server.register("get_notification_list", true, call -> {
            List<Map<String, Object>> mine = mine(call.store, "notifications", call.userId(), null);
            Map<String, Object> answer = Call.ok("messages", notificationViews(call, mine));
            markRead(mine);
            call.store.clearUnread(call.userId(), "noti");
            call.store.clearUnread(call.userId(), "commentSession");
            return answer;
        });
        server.register("get_comment_list", true, call -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> each : mine(call.store, "notifications", call.userId(), null)) {
                if (String.valueOf(each.get("type")).contains("COMMENT")) {
                    mine.add(each);
                }
            }
            Map<String, Object> answer = Call.ok("messages", notificationViews(call, mine));
            lessUnread(call.store, call.userId(), "noti", markRead(mine));
            call.store.clearUnread(call.userId(), "commentSession");
            return answer;
        });
        server.register("remove_notification", true, call ->
                removeMine(call, "notifications", call.param("notification_id")));
        server.register("get_transaction_remind_list", true, call -> {
            List<Map<String, Object>> mine = mine(call.store, "trade_reminds", call.userId(), null);
            Map<String, Object> answer = Call.ok("transactionReminds", remindViews(call, mine));
            markRead(mine);
            call.store.clearUnread(call.userId(), "trade");
            call.store.clearUnread(call.userId(), "bargain");
            return answer;
        });
        server.register("get_trade_bargain", true, call -> {
            List<Map<String, Object>> mine = mine(call.store, "trade_reminds", call.userId(), "MSG_TRADE_BARGAIN");
            Map<String, Object> answer = Call.ok("transactionReminds", remindViews(call, mine));
            lessUnread(call.store, call.userId(), "trade", markRead(mine));
            call.store.clearUnread(call.userId(), "bargain");
            return answer;
        });
        server.register("remove_transaction_remind", true, call ->
                removeMine(call, "trade_reminds", call.param("remind_id")));
    }

    /**
     * A notification for a user (type: a YMNotificationMsg.NotificationType name), counted unread;
     * comment types count as comments too. fromId, goodsId and topicId may be null.
     */
    static Map<String, Object> notify(Store store, String userId, String type, String fromId, String title,
            String content, String goodsId, String topicId) {
        Map<String, Object> record = store.insert("notifications", Call.ok("userId", userId, "type", type,
                "fromId", fromId, "titile", title, "content", content, "goodsId", goodsId, "topicId", topicId,
                "notifyTime", System.currentTimeMillis(), "unRead", true));
        store.addUnread(userId, "noti", 1);
        if (type.contains("COMMENT")) {
            store.addUnread(userId, "commentSession", 1);
        }
        return record;
    }

    /**
     * A trade reminder for a user (type: a TransactionRemind.TradeMsgType name), counted unread;
     * bargain reminders count as bargains too. The extra fields (orderId, refundId,
     * bargainMessageId, urlTrade) go into the record.
     */
    static Map<String, Object> remind(Store store, String userId, String type, String fromId, String content,
            Map<String, Object> extra) {
        Map<String, Object> record = Call.ok("userId", userId, "tradMsgType", type, "fromId", fromId,
                "content", content, "tradeTime", System.currentTimeMillis(), "unRead", true);
        record.putAll(extra);
        store.insert("trade_reminds", record);
        store.addUnread(userId, "trade", 1);
        if ("MSG_TRADE_BARGAIN".equals(type)) {
            store.addUnread(userId, "bargain", 1);
        }
        return record;
    }

    private static List<Map<String, Object>> notificationViews(Call call, List<Map<String, Object>> records) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> record : Call.page(records, call.intParam("last_id", 0), call.intParam("count", 20))) {
            Map<String, Object> view = new LinkedHashMap<>(record);
            view.remove("userId");
            view.put("user", record.get("fromId") == null ? null : person(call.store, (String) record.get("fromId")));
            view.remove("fromId");
            view.put("goods", product(call.store, (String) view.remove("goodsId")));
            view.put("topic", topic(call, call.store.get("topics", (String) view.remove("topicId"))));
            views.add(view);
        }
        return views;
    }

    private static List<Map<String, Object>> remindViews(Call call, List<Map<String, Object>> records) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> record : Call.page(records, call.intParam("last_id", 0), call.intParam("count", 20))) {
            Map<String, Object> view = Call.ok("id", record.get("id"), "tradMsgType", record.get("tradMsgType"),
                    "user", record.get("fromId") == null ? null : person(call.store, (String) record.get("fromId")),
                    "content", record.get("content"), "tradeTime", record.get("tradeTime"),
                    "unRead", record.get("unRead"), "order", call.store.get("orders", (String) record.get("orderId")),
                    "refundId", record.get("refundId"), "urlTrade", record.get("urlTrade"));
            Map<String, Object> bargain = call.store.get("bargain_messages", (String) record.get("bargainMessageId"));
            if (bargain != null) {
                view.put("bargainMessage", bargainMessage(call, bargain));
            }
            views.add(view);
        }
        return views;
    }

    // ---- bargains ----

    private static void registerBargains(BackendServer server) {
        server.register("bargain_talk", true, call -> {
            Map<String, Object> product = call.store.get("products", call.param("product_id"));
            if (product == null) {
                return Call.fail(200, "商品不存在");
            }
            Map<String, Object> talk = bargainTalk(call, product, call.param("buyer_id"));
            if (talk == null) {
                return Call.fail(200, "还没有人对这件商品侃价");
            }
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Map<String, Object> message : call.store.all("bargain_messages")) {
                if (talk.get("id").equals(message.get("talkId"))) {
                    messages.add(message);
                }
            }
            List<Map<String, Object>> views = new ArrayList<>();
            for (Map<String, Object> message : tail(messages, call.intParam("last_id", 0), call.intParam("count", 20))) {
                views.add(bargainMessage(call, message));
            }
            readReminds(call, "bargainTalkId", talk.get("id"));
            return Call.ok("bargainProduct", product(call.store, (String) product.get("id")), "bargainMessages", views);
        });
        server.register("bargain_chat", true, call -> {
            Map<String, Object> product = call.store.get("products", call.param("product_id"));
            if (product == null || !"ON_SELL".equals(product.get("productState"))) {
                return Call.fail(200, "商品已下架，不能侃价");
            }
            boolean buyer = call.intParam("user_type", 1) == 1;
            String sellerId = (String) product.get("sellerId");
            if (buyer ? sellerId.equals(call.userId()) : !sellerId.equals(call.userId())) {
                return Call.fail(200, buyer ? "不能对自己的商品侃价" : "只有卖家可以还价");
            }
            String price = call.param("price", "").trim();
            String cause = call.param("cause", "").trim();
            double value = 0;
            if (!price.isEmpty()) {
                value = call.doubleParam("price", -1);
                if (value <= 0 || value > ((Number) product.get("price")).doubleValue()) {
                    return Call.fail(200, "金额需大于0且小于等于商品售价");
                }
            } else if (cause.isEmpty()) {
                return Call.fail(200, "请输入价格或理由");
            }
            Map<String, Object> talk = bargainTalk(call, product, buyer ? call.userId() : call.param("buyer_id"));
            if (talk == null) {
                return Call.fail(200, "侃价不存在");
            }
            String state = (buyer ? "BUYER_" : "SELLER_") + (price.isEmpty() ? "BARGAIN_CAUSE" : "OFFER_PRICE");
            Map<String, Object> message = bargainSay(call.store, talk, buyer ? 1 : 2, call.userId(), state,
                    price.isEmpty() ? "" : "出价", cause);
            message.put(buyer ? "buyerPrice" : "sellerPrice", value);
            remindBargain(call.store, talk, message, buyer ? (String) talk.get("sellerId") : (String) talk.get("buyerId"),
                    price.isEmpty() ? "对方留言：" + cause : "对方出价¥" + value);
            return Call.ok();
        });
        server.register("buy_bargain_product", true, call -> {
            Map<String, Object> agreed = agreedBargainPrice(call.store, call.param("bargain_id"),
                    String.valueOf(call.intParam("bargain_talk_id", -1)), call.userId());
            if (agreed == null) {
                return Call.fail(200, "卖家还没有同意这个价格");
            }
            Map<String, Object> product = call.store.get("products", (String) agreed.get("productId"));
            String refused = OrderCommands.buyable(call, product, null, 1);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            // the checkout of one product at the agreed price, to the default address
            Map<String, Object> address = OrderCommands.defaultAddress(call.store, call.userId());
            Map<String, Object> order = Call.ok("seller", person(call.store, (String) product.get("sellerId")),
                    "shoppingCartItems", new ArrayList<>(Arrays.asList(OrderCommands.line(call.store, product, null, 1,
                            ((Number) agreed.get("price")).doubleValue()))), "state", "READY_TO_PAY");
            OrderCommands.price(call.store, order, address);
            return Call.ok("orders", Arrays.asList(order), "address", address, "coupons", new ArrayList<>(),
                    "bargainId", call.param("bargain_id"), "bargainTalkId", call.intParam("bargain_talk_id", -1));
        });
        server.register("bargain_seller_agree", true, call -> answerBargain(call, "SELLER_ACCEPT", "同意了你的出价"));
        server.register("bargain_seller_reject", true, call -> answerBargain(call, "SELLER_REJECT", "拒绝了你的出价"));
    }

    /** The talk of the buyer (or, for a seller without buyer, the latest on the product); a buyer starts one. */
    private static Map<String, Object> bargainTalk(Call call, Map<String, Object> product, String buyerId) {
        String sellerId = (String) product.get("sellerId");
        if (buyerId == null || buyerId.isEmpty()) {
            buyerId = sellerId.equals(call.userId()) ? null : call.userId();
        }
        Map<String, Object> found = null;
        for (Map<String, Object> talk : call.store.all("bargain_talks")) {
            if (product.get("id").equals(talk.get("productId")) && (buyerId == null || buyerId.equals(talk.get("buyerId")))) {
                found = talk;
            }
        }
        if (found == null && buyerId != null && buyerId.equals(call.userId()) && !buyerId.equals(sellerId)) {
            found = call.store.insert("bargain_talks", Call.ok("productId", product.get("id"), "buyerId", buyerId,
                    "sellerId", sellerId));
            bargainSay(call.store, found, 3, null, "BUYER_BARGAIN_CAUSE", BARGAIN_RULES, null);
        }
        if (found != null && !call.userId().equals(found.get("buyerId")) && !call.userId().equals(found.get("sellerId"))) {
            return null;
        }
        return found;
    }

    private static Map<String, Object> bargainSay(Store store, Map<String, Object> talk, int userType, String senderId,
            String state, String content, String cause) {
        return store.insert("bargain_messages", Call.ok("talkId", talk.get("id"), "userType", userType,
                "senderId", senderId, "bargainState", state, "content", content, "bargainCause", cause,
                "buyerPrice", 0.0, "sellerPrice", 0.0, "bargainTime", System.currentTimeMillis()));
    }

    private static void remindBargain(Store store, Map<String, Object> talk, Map<String, Object> message, String to,
            String content) {
        remind(store, to, "MSG_TRADE_BARGAIN", (String) message.get("senderId"), content,
                Call.ok("bargainMessageId", message.get("id"), "bargainTalkId", talk.get("id")));
    }

    /** The seller agrees to or rejects a buyer's offer (bargain_id): a new message answers it. */
    private static Map<String, Object> answerBargain(Call call, String state, String content) {
        Map<String, Object> offer = call.store.get("bargain_messages", call.param("bargain_id"));
        Map<String, Object> talk = offer == null ? null : call.store.get("bargain_talks", (String) offer.get("talkId"));
        if (talk == null || !String.valueOf(call.intParam("bargain_talk_id", -1)).equals(talk.get("id"))
                || !"BUYER_OFFER_PRICE".equals(offer.get("bargainState"))) {
            return Call.fail(200, "这个出价不存在");
        }
        if (!call.userId().equals(talk.get("sellerId"))) {
            return Call.fail(200, "只有卖家可以处理出价");
        }
        if (offer.get("answered") != null) {
            return Call.fail(200, "这个出价已经处理过了");
        }
        offer.put("answered", state);
        Map<String, Object> answer = bargainSay(call.store, talk, 2, call.userId(), state, content, null);
        answer.put("buyerPrice", offer.get("buyerPrice"));
        answer.put("sellerPrice", offer.get("buyerPrice"));
        remindBargain(call.store, talk, answer, (String) talk.get("buyerId"), "卖家" + content);
        return Call.ok();
    }

    /**
     * For checkout (buy_bargain_product): the price the seller agreed to in this answer
     * (bargain_id, bargain_talk_id) for the buyer, with its product id; null when there is none.
     */
    static Map<String, Object> agreedBargainPrice(Store store, String bargainId, String talkId, String buyerId) {
        Map<String, Object> answer = store.get("bargain_messages", bargainId);
        Map<String, Object> talk = store.get("bargain_talks", talkId);
        if (answer == null || talk == null || !talkId.equals(answer.get("talkId"))
                || !"SELLER_ACCEPT".equals(answer.get("bargainState")) || !talk.get("buyerId").equals(buyerId)) {
            return null;
        }
        return Call.ok("productId", talk.get("productId"), "price", answer.get("buyerPrice"));
    }

    private static Map<String, Object> bargainMessage(Call call, Map<String, Object> message) {
        Map<String, Object> talk = call.store.get("bargain_talks", (String) message.get("talkId"));
        Map<String, Object> view = new LinkedHashMap<>(message);
        view.remove("talkId");
        view.remove("senderId");
        view.remove("answered");
        view.put("bargainTalkId", Integer.parseInt((String) talk.get("id")));
        view.put("bargainProduct", product(call.store, (String) talk.get("productId")));
        view.put("buyUser", person(call.store, (String) talk.get("buyerId")));
        view.put("sellerUser", person(call.store, (String) talk.get("sellerId")));
        view.put("bargainUser", message.get("senderId") == null ? null : person(call.store, (String) message.get("senderId")));
        view.put("permuteUrl", "http://127.0.0.1:" + call.server.port() + "/files/bargain_rules.html");
        return view;
    }

    // ---- swaps (permute) ----

    private static void registerPermutes(BackendServer server) {
        server.register("get_my_change_able_products", true, call -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> product : newest(call.store.all("products"), "createdAt")) {
                if (call.userId().equals(product.get("sellerId")) && "ON_SELL".equals(product.get("productState"))) {
                    mine.add(product(call.store, (String) product.get("id")));
                }
            }
            return Call.ok("permuteAbleProductList", Call.page(mine, call.intParam("last_id", 0), call.intParam("count", 20)));
        });
        server.register("change_detail_from_my_change_able_products", true, call -> {
            Map<String, Object> wanted = call.store.get("products", call.param("product_id"));
            if (wanted == null || !"ON_SELL".equals(wanted.get("productState"))
                    || !wanted.get("sellerId").equals(call.param("seller_id"))) {
                return Call.fail(200, "这件商品不能置换了");
            }
            if (wanted.get("sellerId").equals(call.userId())) {
                return Call.fail(200, "不能和自己置换");
            }
            List<String> offered = new ArrayList<>();
            List<?> ids = call.server.gson.fromJson(call.param("permute_products_id", "[]"), List.class);
            for (Object id : ids == null ? new ArrayList<>() : ids) {
                Map<String, Object> product = call.store.get("products", String.valueOf(id));
                if (product == null || !call.userId().equals(product.get("sellerId")) || !"ON_SELL".equals(product.get("productState"))) {
                    return Call.fail(200, "只能用自己在售的商品置换");
                }
                offered.add(String.valueOf(id));
            }
            if (offered.isEmpty()) {
                return Call.fail(200, "请选择要置换的商品");
            }
            Map<String, Object> permute = call.store.insert("permutes", Call.ok("sellerId", wanted.get("sellerId"),
                    "buyerId", call.userId(), "sellerProductIds", Arrays.asList((String) wanted.get("id")),
                    "buyerProductIds", offered, "state", "DRAFT"));
            return Call.ok("permute", permuteView(call, permute));
        });
        server.register("permute", true, call -> {
            Map<?, ?> result = call.server.gson.fromJson(call.param("permute_result", "{}"), Map.class);
            Map<?, ?> sent = result == null ? null : (Map<?, ?>) result.get("permute");
            Map<String, Object> permute = sent == null ? null : call.store.get("permutes", (String) sent.get("id"));
            if (permute == null || !call.userId().equals(permute.get("buyerId"))) {
                return Call.fail(200, "置换不存在");
            }
            if (!"DRAFT".equals(permute.get("state"))) {
                return Call.fail(200, "这个置换已经提交过了");
            }
            permute.put("state", "OPEN");
            permuteSay(call.store, permute, 3, null, "BUYER_OFFER_PERMUTE", PERMUTE_RULES, null);
            Map<String, Object> offer = permuteSay(call.store, permute, 1, call.userId(), "BUYER_OFFER_PERMUTE", "我想用我的宝贝和你置换", null);
            remind(call.store, (String) permute.get("sellerId"), "MSG_TRADE_PERMUTE", call.userId(), "有人想和你置换宝贝",
                    Call.ok("permuteId", permute.get("id"), "permuteTalkId", offer.get("id")));
            return Call.ok("permuteId", permute.get("id"));
        });
        server.register("change_detail_from_talk", true, call -> {
            Map<String, Object> permute = myPermute(call, call.param("change_id"));
            return permute == null ? Call.fail(200, "置换不存在") : Call.ok("permute", permuteView(call, permute));
        });
        server.register("permute_talk", true, call -> {
            Map<String, Object> permute = myPermute(call, call.param("permute_id"));
            if (permute == null) {
                return Call.fail(200, "置换不存在");
            }
            List<Map<String, Object>> talks = new ArrayList<>();
            for (Map<String, Object> talk : call.store.all("permute_talks")) {
                if (permute.get("id").equals(talk.get("permuteId"))) {
                    talks.add(talk);
                }
            }
            List<Map<String, Object>> views = new ArrayList<>();
            for (Map<String, Object> talk : tail(talks, call.intParam("last_id", 0), call.intParam("count", 20))) {
                views.add(permuteTalk(call, permute, talk));
            }
            readReminds(call, "permuteId", permute.get("id"));
            return Call.ok("permuteProduct", permuteView(call, permute), "permuteTalks", views);
        });
        server.register("buy_permute_product", true, call -> {
            Map<String, Object> permute = acceptedPermute(call.store, call.param("permute_id"), call.userId());
            if (permute == null) {
                return Call.fail(200, "卖家还没有同意这个置换");
            }
            // the buyer orders the wanted products at what is left to pay for them
            List<Object> lines = new ArrayList<>();
            for (Map.Entry<String, Double> pay : permutePrices(call.store, permute).entrySet()) {
                Map<String, Object> product = call.store.get("products", pay.getKey());
                String refused = OrderCommands.buyable(call, product, null, 1);
                if (refused != null) {
                    return Call.fail(200, refused);
                }
                lines.add(OrderCommands.line(call.store, product, null, 1, pay.getValue()));
            }
            Map<String, Object> address = OrderCommands.defaultAddress(call.store, call.userId());
            Map<String, Object> order = Call.ok("seller", person(call.store, (String) permute.get("sellerId")),
                    "shoppingCartItems", lines, "state", "READY_TO_PAY");
            OrderCommands.price(call.store, order, address);
            return Call.ok("orders", Arrays.asList(order), "address", address, "coupons", new ArrayList<>(),
                    "permuteId", permute.get("id"), "permuteTalkId", call.intParam("permuteTalk_id", -1));
        });
        server.register("permute_seller_agree", true, call -> answerPermute(call, "SELLER_ACCEPT", "ACCEPTED", "同意了置换"));
        server.register("permute_seller_reject", true, call -> answerPermute(call, "SELLER_REJECT", "REJECTED", "拒绝了置换"));
        server.register("send_permute_message", true, call -> {
            Map<String, Object> permute = myPermute(call, call.param("permute_id"));
            if (permute == null || "DRAFT".equals(permute.get("state"))) {
                return Call.fail(200, "置换不存在");
            }
            Map<String, Object> pic = json(call, call.param("permute_image_token"));
            if (pic != null && pic.get("url") == null) {
                pic = picture(call, call.param("permute_image_token"));
            }
            Map<String, Object> audio = json(call, call.param("audio_token"));
            String content = call.param("chat_content", "").trim();
            String state;
            Map<String, Object> message;
            if (pic != null) {
                state = "PERMUTE_TALK_PIC";
                message = Call.ok("pic", pic);
            } else if (audio != null && audio.get("audioToken") != null) {
                audio.remove("unRead");
                state = "PERMUTE_TALK_AUDIO";
                message = Call.ok("audio", audio);
            } else if (!content.isEmpty()) {
                state = "PERMUTE_TALK_TXT";
                message = Call.ok("content", content);
            } else {
                return Call.fail(200, "内容不能为空");
            }
            boolean buyer = call.userId().equals(permute.get("buyerId"));
            Map<String, Object> talk = permuteSay(call.store, permute, buyer ? 1 : 2, call.userId(), state, content, message);
            String to = (String) (buyer ? permute.get("sellerId") : permute.get("buyerId"));
            call.store.addUnread(to, "trade", 1);
            return Call.ok("messageId", talk.get("id"));
        });
    }

    private static Map<String, Object> myPermute(Call call, String id) {
        Map<String, Object> permute = call.store.get("permutes", id);
        return permute != null && (call.userId().equals(permute.get("buyerId")) || call.userId().equals(permute.get("sellerId")))
                ? permute : null;
    }

    private static Map<String, Object> permuteSay(Store store, Map<String, Object> permute, int userType, String senderId,
            String state, String content, Map<String, Object> message) {
        long now = System.currentTimeMillis();
        if (message != null) {
            message.put("senderId", senderId);
            message.put("sentAt", now);
        }
        return store.insert("permute_talks", Call.ok("permuteId", permute.get("id"), "userType", userType,
                "senderId", senderId, "permuteState", state, "content", content, "permuteTime", now, "message", message));
    }

    private static Map<String, Object> answerPermute(Call call, String talkState, String state, String content) {
        Map<String, Object> permute = call.store.get("permutes", call.param("permute_id"));
        if (permute == null || "DRAFT".equals(permute.get("state"))) {
            return Call.fail(200, "置换不存在");
        }
        if (!call.userId().equals(permute.get("sellerId"))) {
            return Call.fail(200, "只有卖家可以处理置换");
        }
        if (!"OPEN".equals(permute.get("state"))) {
            return Call.fail(200, "这个置换已经处理过了");
        }
        permute.put("state", state);
        permuteSay(call.store, permute, 2, call.userId(), talkState, "卖家" + content, null);
        remind(call.store, (String) permute.get("buyerId"), "MSG_TRADE_PERMUTE", call.userId(), "卖家" + content,
                Call.ok("permuteId", permute.get("id")));
        return Call.ok();
    }

    /** For checkout (buy_permute_product): the permute the seller accepted, when the buyer asks. */
    static Map<String, Object> acceptedPermute(Store store, String permuteId, String buyerId) {
        Map<String, Object> permute = store.get("permutes", permuteId);
        return permute != null && "ACCEPTED".equals(permute.get("state")) && permute.get("buyerId").equals(buyerId)
                ? permute : null;
    }

    /**
     * What the buyer of an accepted swap pays for each wanted product, by product id: the
     * products given in exchange count against their prices in turn, so what is left to pay is
     * the difference (never below nothing).
     */
    static Map<String, Double> permutePrices(Store store, Map<String, Object> permute) {
        double offered = 0;
        for (String id : list(permute, "buyerProductIds")) {
            Map<String, Object> product = store.get("products", id);
            offered += product == null ? 0 : ((Number) product.get("price")).doubleValue();
        }
        Map<String, Double> prices = new LinkedHashMap<>();
        for (String id : list(permute, "sellerProductIds")) {
            Map<String, Object> product = store.get("products", id);
            double price = product == null ? 0 : ((Number) product.get("price")).doubleValue();
            prices.put(id, Math.max(0, price - offered));
            offered = Math.max(0, offered - price);
        }
        return prices;
    }

    private static Map<String, Object> permuteView(Call call, Map<String, Object> permute) {
        return Call.ok("id", permute.get("id"),
                "seller", person(call.store, (String) permute.get("sellerId")),
                "buyer", person(call.store, (String) permute.get("buyerId")),
                "sellerProducts", products(call.store, list(permute, "sellerProductIds")),
                "buyerProducts", products(call.store, list(permute, "buyerProductIds")));
    }

    private static Map<String, Object> permuteTalk(Call call, Map<String, Object> permute, Map<String, Object> talk) {
        Map<String, Object> view = Call.ok("id", talk.get("id"),
                "buyUser", person(call.store, (String) permute.get("buyerId")),
                "sellerUser", person(call.store, (String) permute.get("sellerId")),
                "permuteUser", talk.get("senderId") == null ? null : person(call.store, (String) talk.get("senderId")),
                "permuteState", talk.get("permuteState"), "permuteTime", talk.get("permuteTime"),
                "content", talk.get("content"), "userType", talk.get("userType"),
                "permuteUrl", "http://127.0.0.1:" + call.server.port() + "/files/permute_rules.html");
        Map<String, Object> message = cast(talk.get("message"));
        if (message != null) {
            String senderId = (String) message.get("senderId");
            String to = (String) (senderId.equals(permute.get("buyerId")) ? permute.get("sellerId") : permute.get("buyerId"));
            Map<String, Object> chat = Call.ok("id", talk.get("id"), "sender", person(call.store, senderId),
                    "receiver", person(call.store, to), "content", message.get("content"), "sentAt", message.get("sentAt"),
                    "privateMsgPic", message.get("pic"));
            if (message.get("audio") != null) {
                Map<String, Object> audio = new LinkedHashMap<>(cast(message.get("audio")));
                audio.put("unRead", call.userId().equals(senderId) ? 1 : 0);
                chat.put("privateMsgAudio", audio);
            }
            view.put("ctocMessage", chat);
        }
        return view;
    }

    // ---- topics, tags, comments, favourites ----

    private static void seedTags(BackendServer server) {
        for (String name : new String[]{"晒宝贝", "求购", "闲聊", "数码", "母婴", "美妆", "运动", "图书"}) {
            server.store.insert("tags", Call.ok("content", name, "icon", Records.image(server.fileUrl("tag_" + name))));
        }
    }

    private static void registerTopics(BackendServer server) {
        server.register("get_tags", false, call -> Call.ok("tags", call.store.all("tags")));
        server.register("get_topics", false, call -> Call.ok("topics", topicPage(call, topicsWhere(call, null, null, null)),
                "tags", call.store.all("tags")));
        server.register("get_topics_by_tag", false, call -> {
            if (call.store.get("tags", call.param("tag_id")) == null) {
                return Call.fail(200, "标签不存在");
            }
            return Call.ok("topics", topicPage(call, topicsWhere(call, call.param("tag_id"), null, null)));
        });
        server.register("search_topic", false, call -> {
            String key = call.param("key", "").trim();
            return Call.ok("topics", key.isEmpty() ? new ArrayList<>() : topicPage(call, topicsWhere(call, null, null, key)));
        });
        server.register("get_topic_detail", false, call -> {
            Map<String, Object> topic = call.store.get("topics", call.param("topic_id"));
            return topic == null ? Call.fail(200, "话题不存在") : Call.ok("topic", topic(call, topic));
        });
        server.register("published_topic", false, call -> Call.ok("topics",
                topicPage(call, topicsWhere(call, null, call.param("friend_id", call.param("user_id")), null))));
        server.register("get_my_pub_topic", true, call -> Call.ok("topics",
                topicPage(call, topicsWhere(call, null, call.userId(), null))));
        server.register("public_pic", true, call -> {
            byte[] bytes;
            try {
                bytes = java.util.Base64.getDecoder().decode(call.param("pic", ""));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) {
                return Call.fail(200, "图片上传失败");
            }
            String key = "topic" + call.store.nextId();
            call.store.files.put(key, bytes);
            return Call.ok("imageToken", key, "url", call.server.fileUrl(key));
        });
        server.register("public_topic", true, call -> {
            int type = call.intParam("type", 1);
            String content = call.param("content", "").trim();
            Map<String, Object> tag = call.store.get("tags", call.param("tag_id"));
            if (content.isEmpty()) {
                return Call.fail(200, "话题内容不能为空");
            }
            if (tag == null) {
                return Call.fail(200, "请选择标签");
            }
            Map<String, Object> product = null;
            List<Map<String, Object>> images = new ArrayList<>();
            if (type == 2) {
                product = call.store.get("products", call.param("product_id"));
                if (product == null || !call.userId().equals(product.get("sellerId"))) {
                    return Call.fail(200, "只能选择自己的商品");
                }
            } else {
                Map<?, ?> tokens = json(call, call.param("tokens"));
                Object list = tokens == null ? null : tokens.get("tokens");
                for (Object each : list instanceof List ? (List<?>) list : new ArrayList<>()) {
                    Map<?, ?> token = (Map<?, ?>) each;
                    String key = (String) token.get("imageToken");
                    if (key != null && !key.isEmpty()) {
                        Map<String, Object> image = Records.image(call.server.fileUrl(key));
                        image.put("token", key);
                        image.put("width", token.get("width"));
                        image.put("height", token.get("height"));
                        images.add(image);
                    }
                }
                if (images.size() > 8) {
                    return Call.fail(200, "最多只能发布8张图片");
                }
            }
            Map<String, Object> topic = call.store.get("topics", call.param("topic_id"));
            if (topic != null && !call.userId().equals(topic.get("publicerId"))) {
                return Call.fail(200, "只能修改自己的话题");
            }
            if (topic == null) {
                topic = call.store.insert("topics", Call.ok("publicerId", call.userId(), "createdAt", System.currentTimeMillis(),
                        "isTop", false));
            }
            topic.put("type", type);
            topic.put("content", content);
            topic.put("tagId", tag.get("id"));
            topic.put("images", images);
            topic.put("productId", product == null ? null : product.get("id"));
            return Call.ok("topic", topic(call, topic));
        });
        server.register("delete_mypub_topic", true, call -> {
            Map<String, Object> topic = call.store.get("topics", call.param("topic_id"));
            if (topic == null || !call.userId().equals(topic.get("publicerId"))) {
                return Call.fail(200, "话题不存在");
            }
            deleteTopic(call.store, topic);
            return Call.ok();
        });
        server.register("delete_all_topic", true, call -> {
            for (Map<String, Object> topic : call.store.all("topics")) {
                if (call.userId().equals(topic.get("publicerId"))) {
                    deleteTopic(call.store, topic);
                }
            }
            return Call.ok();
        });
        server.register("get_topic_comment", false, call -> {
            Map<String, Object> topic = call.store.get("topics", call.param("topic_id"));
            if (topic == null) {
                return Call.fail(200, "话题不存在");
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> comment : call.store.all("topic_comments")) {
                if (topic.get("id").equals(comment.get("topicId"))) {
                    comments.add(commentView(call, comment));
                }
            }
            return Call.ok("topic", topic(call, topic),
                    "comments", Call.page(comments, call.intParam("last_id", 0), call.intParam("count", 20)));
        });
        server.register("send_topic_comment", true, call -> {
            Map<String, Object> topic = call.store.get("topics", call.param("topic_id"));
            if (topic == null) {
                return Call.fail(200, "话题不存在");
            }
            String text = call.param("content_txt", "").trim();
            Map<String, Object> pic = picture(call, call.param("content_pic"));
            if (text.isEmpty() && pic == null) {
                return Call.fail(200, "评论内容不能为空");
            }
            String receiverId = existing(call.store, "users", call.param("receive_id"));
            Map<String, Object> comment = call.store.insert("topic_comments", Call.ok("topicId", topic.get("id"),
                    "userId", call.userId(), "receiverId", receiverId, "contentTxt", text,
                    "topicCommentType", pic == null ? 1 : 2, "topicCommentPic", pic, "createdAt", System.currentTimeMillis()));
            String to = receiverId != null ? receiverId : (String) topic.get("publicerId");
            if (!to.equals(call.userId())) {
                notify(call.store, to, pic == null ? "TOPIC_COMMENT_TEXT" : "TOPIC_COMMENT_IMAGE", call.userId(),
                        "话题评论", text.isEmpty() ? "[图片]" : text, null, (String) topic.get("id"));
            }
            return Call.ok("messageId", comment.get("id"));
        });
        server.register("del_topic_comment", true, call -> {
            Map<String, Object> comment = call.store.get("topic_comments", call.param("comment_id"));
            Map<String, Object> topic = comment == null ? null : call.store.get("topics", (String) comment.get("topicId"));
            if (comment == null || !(call.userId().equals(comment.get("userId"))
                    || (topic != null && call.userId().equals(topic.get("publicerId"))))) {
                return Call.fail(200, "评论不存在");
            }
            call.store.remove("topic_comments", (String) comment.get("id"));
            return Call.ok();
        });
        server.register("add_myfavorite_topic", true, call -> {
            Map<String, Object> topic = call.store.get("topics", call.param("topic_id"));
            if (topic == null) {
                return Call.fail(200, "话题不存在");
            }
            if (favorite(call.store, call.userId(), (String) topic.get("id")) == null) {
                call.store.insert("topic_favorites", Call.ok("userId", call.userId(), "topicId", topic.get("id"),
                        "createdAt", System.currentTimeMillis()));
            }
            return Call.ok();
        });
        server.register("cancel_myfavorite_topic", true, call -> {
            Map<String, Object> favorite = favorite(call.store, call.userId(), call.param("topic_id"));
            if (favorite != null) {
                call.store.remove("topic_favorites", (String) favorite.get("id"));
            }
            return Call.ok();
        });
        server.register("get_myfavorite_topic", true, call -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Map<String, Object> favorite : newest(call.store.all("topic_favorites"), "createdAt")) {
                Map<String, Object> topic = call.store.get("topics", (String) favorite.get("topicId"));
                if (call.userId().equals(favorite.get("userId")) && topic != null) {
                    topics.add(topic);
                }
            }
            return Call.ok("topics", topicPage(call, topics));
        });
    }

    private static void deleteTopic(Store store, Map<String, Object> topic) {
        store.remove("topics", (String) topic.get("id"));
        for (Map<String, Object> comment : store.all("topic_comments")) {
            if (topic.get("id").equals(comment.get("topicId"))) {
                store.remove("topic_comments", (String) comment.get("id"));
            }
        }
        for (Map<String, Object> favorite : store.all("topic_favorites")) {
            if (topic.get("id").equals(favorite.get("topicId"))) {
                store.remove("topic_favorites", (String) favorite.get("id"));
            }
        }
    }

    /** Topics (top ones first, then newest), of a tag, of a publisher, with a key in the text. */
    private static List<Map<String, Object>> topicsWhere(Call call, String tagId, String publicerId, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> topic : newest(call.store.all("topics"), "createdAt")) {
            Map<String, Object> tag = call.store.get("tags", (String) topic.get("tagId"));
            if ((tagId == null || tagId.equals(topic.get("tagId")))
                    && (publicerId == null || publicerId.equals(topic.get("publicerId")))
                    && (key == null || String.valueOf(topic.get("content")).contains(key)
                    || (tag != null && String.valueOf(tag.get("content")).contains(key)))) {
                out.add(topic);
            }
        }
        out.sort((a, b) -> Boolean.compare(Boolean.TRUE.equals(b.get("isTop")), Boolean.TRUE.equals(a.get("isTop"))));
        return out;
    }

    private static List<Map<String, Object>> topicPage(Call call, List<Map<String, Object>> topics) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> topic : Call.page(topics, call.intParam("last_id", 0), call.intParam("count", 20))) {
            views.add(topic(call, topic));
        }
        return views;
    }

    /** A topic as the asking user sees it (Topic with its post). */
    static Map<String, Object> topic(Call call, Map<String, Object> topic) {
        if (topic == null) {
            return null;
        }
        String id = (String) topic.get("id");
        int comments = 0;
        for (Map<String, Object> comment : call.store.all("topic_comments")) {
            comments += id.equals(comment.get("topicId")) ? 1 : 0;
        }
        int favorites = 0;
        for (Map<String, Object> favorite : call.store.all("topic_favorites")) {
            favorites += id.equals(favorite.get("topicId")) ? 1 : 0;
        }
        Map<String, Object> post = Call.ok("publicer", person(call.store, (String) topic.get("publicerId")),
                "date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((Long) topic.get("createdAt"))),
                "images", topic.get("images"), "favNum", favorites, "commentNum", comments,
                "isFav", call.user != null && favorite(call.store, call.userId(), id) != null);
        return Call.ok("id", id, "type", topic.get("type"), "content", topic.get("content"),
                "tag", call.store.get("tags", (String) topic.get("tagId")),
                "product", product(call.store, (String) topic.get("productId")), "post", post, "isTop", topic.get("isTop"));
    }

    private static Map<String, Object> commentView(Call call, Map<String, Object> comment) {
        return Call.ok("id", comment.get("id"), "user", person(call.store, (String) comment.get("userId")),
                "receiver", comment.get("receiverId") == null ? null : person(call.store, (String) comment.get("receiverId")),
                "contentTxt", comment.get("contentTxt"), "topicCommentType", comment.get("topicCommentType"),
                "topicCommentPic", comment.get("topicCommentPic"),
                "topicCommentTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date((Long) comment.get("createdAt"))));
    }

    private static Map<String, Object> favorite(Store store, String userId, String topicId) {
        for (Map<String, Object> favorite : store.all("topic_favorites")) {
            if (favorite.get("userId").equals(userId) && favorite.get("topicId").equals(topicId)) {
                return favorite;
            }
        }
        return null;
    }

    // ---- shared helpers ----

    /** A user as others see them (Records.user), by id. */
    static Map<String, Object> person(Store store, String userId) {
        return Records.user(store.get("users", userId));
    }

    /** The user's view with the number of their products on sale (saleProductCount), as get_user_info gives it. */
    static Map<String, Object> withSaleCount(Store store, Map<String, Object> view) {
        int count = 0;
        for (Map<String, Object> product : store.all("products")) {
            if (view.get("id").equals(product.get("sellerId")) && "ON_SELL".equals(product.get("productState"))) {
                count++;
            }
        }
        view.put("saleProductCount", count);
        return view;
    }

    /** A product of the shared table as the app reads it: the record with its seller, or null. */
    static Map<String, Object> product(Store store, String productId) {
        Map<String, Object> record = store.get("products", productId);
        if (record == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>(record);
        view.remove("sellerId");
        view.remove("createdAt");
        view.remove("refreshedAt");
        view.put("seller", person(store, (String) record.get("sellerId")));
        return view;
    }

    private static List<Map<String, Object>> products(Store store, List<String> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> view = product(store, id);
            if (view != null) {
                out.add(view);
            }
        }
        return out;
    }

    /** Whether userId has blocked otherId (table "blocks": {userId, blockedId}). */
    static boolean blocked(Store store, String userId, String otherId) {
        for (Map<String, Object> block : store.all("blocks")) {
            if (userId != null && userId.equals(block.get("userId")) && otherId != null && otherId.equals(block.get("blockedId"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> otherGroupon(Call call) {
        for (Map<String, Object> groupon : newest(call.store.all("groupons"), "createTime")) {
            if (call.param("product_id", "").equals(groupon.get("productId"))
                    && (call.user == null || !call.userId().equals(groupon.get("userId")))) {
                Map<String, Object> view = new LinkedHashMap<>(groupon);
                view.put("grouponId", groupon.get("id"));
                view.put("user", person(call.store, (String) groupon.get("userId")));
                return view;
            }
        }
        return null;
    }

    /** A picture a message carries: ProductPicToken JSON whose imageToken is an upload key. */
    private static Map<String, Object> picture(Call call, String tokenJson) {
        Map<String, Object> token = json(call, tokenJson);
        String key = token == null ? null : (String) token.get("imageToken");
        if (key == null || key.isEmpty()) {
            return null;
        }
        Map<String, Object> image = Records.image(call.server.fileUrl(key));
        image.put("token", key);
        image.put("width", token.get("width"));
        image.put("height", token.get("height"));
        return image;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(Call call, String text) {
        if (text == null || text.isEmpty() || "null".equals(text)) {
            return null;
        }
        try {
            return call.server.gson.fromJson(text, Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String existing(Store store, String table, String id) {
        return id != null && !id.isEmpty() && store.get(table, id) != null ? id : null;
    }

    private static List<Map<String, Object>> mine(Store store, String table, String userId, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : newest(store.all(table), table.equals("notifications") ? "notifyTime" : "tradeTime")) {
            if (userId.equals(record.get("userId")) && (type == null || type.equals(record.get("tradMsgType")))) {
                out.add(record);
            }
        }
        return out;
    }

    private static int markRead(List<Map<String, Object>> records) {
        int n = 0;
        for (Map<String, Object> record : records) {
            if (Boolean.TRUE.equals(record.put("unRead", false))) {
                n++;
            }
        }
        return n;
    }

    /** A talk was read: its unread reminders (by the key they carry) leave the counts. */
    private static void readReminds(Call call, String key, Object value) {
        for (Map<String, Object> remind : mine(call.store, "trade_reminds", call.userId(), null)) {
            if (value.equals(remind.get(key)) && Boolean.TRUE.equals(remind.put("unRead", false))) {
                lessUnread(call.store, call.userId(), "trade", 1);
                if ("MSG_TRADE_BARGAIN".equals(remind.get("tradMsgType"))) {
                    lessUnread(call.store, call.userId(), "bargain", 1);
                }
            }
        }
    }

    private static Map<String, Object> removeMine(Call call, String table, String id) {
        Map<String, Object> record = call.store.get(table, id);
        if (record == null || !call.userId().equals(record.get("userId"))) {
            return Call.fail(200, "消息不存在");
        }
        if (Boolean.TRUE.equals(record.get("unRead"))) {
            markRead(Arrays.asList(record));
            lessUnread(call.store, call.userId(), table.equals("notifications") ? "noti" : "trade", 1);
        }
        call.store.remove(table, id);
        return Call.ok();
    }

    private static void lessUnread(Store store, String userId, String kind, int n) {
        Map<String, Object> user = store.get("users", userId);
        int now = user == null ? 0 : store.unread(user).getOrDefault(kind, 0);
        store.addUnread(userId, kind, -Math.min(n, now));
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> records, String timeKey) {
        List<Map<String, Object>> out = new ArrayList<>(records);
        out.sort((a, b) -> Long.compare(number(b.get(timeKey)), number(a.get(timeKey))));
        return out;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** The last count records before the last offset ones, oldest first (a chat's page). */
    private static <T> List<T> tail(List<T> all, int offset, int count) {
        int to = Math.max(0, all.size() - Math.max(0, offset));
        return new ArrayList<>(all.subList(Math.max(0, to - count), to));
    }

    @SuppressWarnings("unchecked")
    private static List<String> members(Map<String, Object> session) {
        return (List<String>) session.get("members");
    }

    private static String other(Map<String, Object> session, String userId) {
        for (String member : members(session)) {
            if (!member.equals(userId)) {
                return member;
            }
        }
        return userId;
    }

    private static int unreadOf(Map<String, Object> session, String userId) {
        Object n = cast(session.get("unread")).get(userId);
        return n instanceof Number ? ((Number) n).intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> record, String key) {
        Object value = record.get(key);
        if (!(value instanceof ArrayList)) {
            value = new ArrayList<>(value == null ? new ArrayList<String>() : (List<String>) value);
            record.put(key, value);
        }
        return (List<String>) value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}
