/*
 * Exposes JSON endpoints under /v1/bridglet that open a meeting for one of four handler kinds and
 * let a caller fetch its outcome. Each create call builds the handler from the request body and
 * takes the meeting options from the body's meeting entry. It then has the factory create the
 * meeting, joins it as this service's own participant and returns the meeting info. The result
 * call finds the meeting by id, returns the handler's result once the handler is done, and
 * disconnects the service participant.
 */
package de.obvara.cloudsuite.bridglet.meeting;

import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.cloudsuite.meeting.core.ConnectOptionsParticipant;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;
import de.obvara.cloudsuite.meeting.impl.NullMessageChannel;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/bridglet")
@Component
@ServiceImplementor
public class SvcBridglet {

    /**
     * Injected by Spring; creates meetings and finds them again by id.
     */
    @Autowired
    private IMeetingFactory meetingFactory;

    /**
     * One id per instance, made in the constructor and used by every create and result call, so
     * getResult looks up the same participant that connect added.
     */
    private String participantId;

    public SvcBridglet() {
        this.participantId = "svcbridglet-" + UUID.randomUUID().toString();
    }

    @POST
    @Path("/authenticator/create")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public MeetingInfo createAuthenticator(IArgs result) throws Exception {
        // Meeting options come from the body's meeting entry, or an empty set when it is absent;
        // the whole body still goes to the handler as its result args.
        IArgs args = ArgTools.getArgs(result, "meeting", Args.create());
        IMeeting meeting = this.meetingFactory
                .createMeeting(new AuthenticatorHandler(result), args);
        ParticipantInfo participantInfo = new ParticipantInfo(
                this.participantId);
        ConnectOptionsParticipant connectOptions = new ConnectOptionsParticipant();
        connectOptions.setMessageChannel(new NullMessageChannel());
        // Connecting adds the service's own participant, which getResult later looks up and
        // disconnects.
        meeting.connect(participantInfo, connectOptions);
        return MeetingInfo.create(meeting);
    }

    @POST
    @Path("/credential-manager/create")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public MeetingInfo createCredentialManager(IArgs result) throws Exception {
        // Same steps as createAuthenticator, with a CredentialManagerHandler.
        IArgs args = ArgTools.getArgs(result, "meeting", Args.create());
        IMeeting meeting = this.meetingFactory
                .createMeeting(new CredentialManagerHandler(result), args);
        ParticipantInfo participantInfo = new ParticipantInfo(
                this.participantId);
        ConnectOptionsParticipant connectOptions = new ConnectOptionsParticipant();
        connectOptions.setMessageChannel(new NullMessageChannel());
        meeting.connect(participantInfo, connectOptions);
        return MeetingInfo.create(meeting);
    }

    @POST
    @Path("/importer/create")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public MeetingInfo createImporter(IArgs result) throws Exception {
        // Same steps as createAuthenticator, with an ImporterHandler.
        IArgs args = ArgTools.getArgs(result, "meeting", Args.create());
        IMeeting meeting = this.meetingFactory
                .createMeeting(new ImporterHandler(result), args);
        ParticipantInfo participantInfo = new ParticipantInfo(
                this.participantId);
        ConnectOptionsParticipant connectOptions = new ConnectOptionsParticipant();
        connectOptions.setMessageChannel(new NullMessageChannel());
        meeting.connect(participantInfo, connectOptions);

        return MeetingInfo.create(meeting);
    }

    @POST
    @Path("/monitor/create")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public MeetingInfo createMonitor(IArgs result) throws Exception {
        // Same steps as createAuthenticator, with a MonitorHandler.
        IArgs args = ArgTools.getArgs(result, "meeting", Args.create());
        IMeeting meeting = this.meetingFactory
                .createMeeting(new MonitorHandler(result), args);
        ParticipantInfo participantInfo = new ParticipantInfo(
                this.participantId);
        ConnectOptionsParticipant connectOptions = new ConnectOptionsParticipant();
        connectOptions.setMessageChannel(new NullMessageChannel());
        meeting.connect(participantInfo, connectOptions);
        return MeetingInfo.create(meeting);
    }

    @GET
    @Path("/{meeting}/result")
    @Produces({ "application/json" })
    public Object getResult(@PathParam("meeting") String meetingId)
            throws Exception {
        IMeeting<BridgletHandler> meeting = this.meetingFactory
                .lookupMeeting(meetingId);
        IParticipant participant = meeting.lookupParticipant(this.participantId);
        BridgletHandler handler = meeting.getHandler();
        // Until the handler is done nothing is disconnected, and the caller gets an
        // InvalidRequestException, so it can ask again later.
        if (handler.isDone()) {
            // The finally disconnects the service participant on every done path, whether the
            // result is returned or an exception is thrown.
            try {
                if (handler.isOk()) {
                    return handler.getResult();
                } else {
                    // A canceled outcome gets a generic cancellation exception; any other failure
                    // rethrows the handler's own outcome exception.
                    if (handler.isCanceled()) {
                        throw ExceptionTools.cancellation();
                    } else {
                        throw handler.getOutcomeException();
                    }
                }
            } finally {
                meeting.disconnect(participant);
            }
        }
        throw new InvalidRequestException("result not yet available");
    }

}
