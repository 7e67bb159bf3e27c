package com.norlelio.mall.trx.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.Notification
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun InboxListScreen(
  onClickBack: () -> Unit,
  onClickInbox: (id: String) -> Unit,
) {
  // The screen name is taken from the enclosing composable function
  val screenName = object {}.javaClass.enclosingMethod?.name
  Analytics.trackScreenView(screenName)

  val viewModel: InboxListViewModel = viewModel()
  val notifications = viewModel.notifications.observeAsState().value?.values?.toMutableList() ?: emptyList()
  val isRefreshing = viewModel.isRefreshing.observeAsState().value ?: false
  val scrollState = rememberScrollState()

  Scaffold(containerColor = darkThemeBG) {
    SwipeRefresh(
      state = rememberSwipeRefreshState(isRefreshing = isRefreshing),
      onRefresh = {
        viewModel.isRefreshing.value = true
        viewModel.getNotifications {
          viewModel.isRefreshing.value = false
          if (it is Outcome.Failure) showSimpleToast(it.message)
        }
      },
      content = {
        Column(modifier = Modifier.verticalScroll(scrollState)) {
          IconButton(onClick = onClickBack) {
            Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
          }
          notifications.forEach { notification ->
            InboxListCard(
              inbox = notification,
              onClickInbox = onClickInbox)
          }
        }
      },
    )
  }
}

@Composable
fun InboxListCard(
  inbox: Notification,
  onClickInbox: (id: String) -> Unit,
) {
  Column {
    Column(
      Modifier
        .fillMaxWidth()
        .clickable { onClickInbox(inbox.id) }
        .padding(defaultDimensions.medium)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(9f)) {
          Text(
            text = inbox.title,
            style = typography.body1,
            maxLines = 2,
            modifier = Modifier.fillMaxWidth())
          Spacer(Modifier.height(defaultDimensions.small))
          Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
              text = inbox.dateText,
              style = typography.body2,
              maxLines = 1)
            Spacer(Modifier.width(defaultDimensions.extraSmall))
            if (!inbox.isRead) {
              Box(
                modifier = Modifier
                  .size(6.dp)
                  .clip(CircleShape)
                  .background(color = gold)
              )
            }
          }
        }
        Image(
          painter = painterResource(id = R.drawable.ic_right_chevron),
          contentDescription = "Chevron Right",
          modifier = Modifier.weight(1f))
      }
    }
    HorizontalDivider(modifier = Modifier.padding(horizontal = defaultDimensions.medium))
  }
}
