/*
 * Part of the stand-in for the app's API server (see ApiServer): the web pages it serves, the
 * user agreement and each product's lender page.
 */
package apiserver;

import org.json.JSONObject;

final class Pages {

    private Pages() {
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}h1{font-size:20px}"
                + "p,li{font-size:14px;line-height:1.6}.btn{display:block;margin:24px 0;padding:12px;"
                + "background:#26A9F9;color:#fff;text-align:center;text-decoration:none;border-radius:4px}"
                + "</style></head><body>" + body + "</body></html>";
    }

    static String agreement() {
        return page("用户协议", "<h1>用户注册协议</h1>"
                + "<p>欢迎使用本应用。在注册和使用本应用的服务之前，请您仔细阅读本协议。您点击注册即表示您已阅读并同意本协议的全部内容。</p>"
                + "<ol><li>本应用为用户提供贷款产品信息的展示与推荐服务，不直接向用户发放贷款。贷款的审批与发放由各贷款机构负责。</li>"
                + "<li>用户应使用本人真实的手机号码注册，并妥善保管账号和密码。因用户保管不善造成的损失由用户自行承担。</li>"
                + "<li>用户提交的个人信息仅用于为用户匹配贷款产品和提供服务，未经用户同意不会向无关第三方披露，法律法规另有规定的除外。</li>"
                + "<li>用户在社区发布的内容不得违反法律法规，不得包含广告、诈骗或侵害他人权益的信息；违反者将被暂停发言。</li>"
                + "<li>请用户理性借贷，根据自身还款能力选择合适的产品，按时还款，珍惜个人信用。</li></ol>"
                + "<p>本协议的解释权归本应用所有。如有疑问，请通过“意见反馈”与我们联系。</p>");
    }

    /**
     * The lender's page of a product: its terms, and an apply link that records the loan, in the
     * scheme that the product's screen in the app catches (its seed's "scheme", else loanapp).
     */
    static String lender(JSONObject product) {
        String[] amounts = product.optString("loanScopeGrads").split(",");
        String[] terms = product.optString("loanPeriodScopeGrads").split(",");
        String unit = Loans.termUnit(product);
        StringBuilder form = new StringBuilder("<p>借款金额 <select id=\"amount\">");
        for (String amount : amounts) {
            form.append("<option>").append(amount.trim()).append("</option>");
        }
        form.append("</select> 元</p><p>借款期限 <select id=\"term\">");
        for (String term : terms) {
            form.append("<option>").append(term.trim()).append("</option>");
        }
        form.append("</select> ").append(unit).append("</p>");
        return page(product.optString("tittle"), "<h1>" + product.optString("tittle") + "</h1>"
                + "<p id=\"hello\"></p>"
                + "<p>" + product.optString("description") + "</p>"
                + "<p>额度：" + product.optString("loanScope") + "　期限：" + product.optString("loanPeriodScope")
                + "　" + new String[]{"日", "月", "年"}[Math.min(Math.max(product.optInt("rateType"), 0), 2)]
                + "利率：" + product.optString("rate") + "%</p>"
                + "<p>申请条件：" + product.optString("applyCondition") + "</p>"
                + "<p>所需材料：" + product.optString("needDatum") + "</p>" + form
                + "<a class=\"btn\" id=\"apply\" href=\"#\" onclick=\"apply()\">立即申请</a>"
                + "<script>"
                // the app runs the product's code (fillApp()) after it stored its parameters in localStorage
                + "function fillApp(){var p=JSON.parse(localStorage.getItem('cn_AppParam')||'{}');"
                + "if(p.token){document.getElementById('hello').innerText='已登录，可直接申请';}}"
                + "function apply(){location.href='" + product.optString("scheme", "loanapp") + "://apply?loan_limit='"
                + "+document.getElementById('amount').value+'&loan_term='+document.getElementById('term').value;}"
                + "</script>");
    }
}
